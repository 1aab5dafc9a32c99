package com.ixrenix.apaas.engine.uiflycode;

import java.util.List;
import java.util.Map;

/** Receives the rows that a model logic returned for a list, by logic name (ModelImp.logicNameSetterMap). */
public interface ListSetter {
    void setList(List<Map<String, Object>> rows);
}
