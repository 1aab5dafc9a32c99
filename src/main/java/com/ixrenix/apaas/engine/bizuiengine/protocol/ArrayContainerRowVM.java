/*
 * Holds the data of one row in a list-style container: the container view model, a flat list of
 * its child view models, and a list of named memory variables. Reads check the memory variables
 * first, then a control found by name, then one found by code. Writes go both to a memory
 * variable, which is created on its first write, and to the matching control. fetchValue2 and
 * updateValues2 take property mappings that send each key to a control by code or by name, or to a
 * memory variable. Each row also carries a random identifier and a checked flag that array
 * controls read.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol;

import android.text.TextUtils;

import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.base.component.view.OnPageCacheNeedChangeListener;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.base.component.viewmodel.OnContainerValueChangeListener;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.base.component.vm.DataVM;
import com.ixrenix.apaas.base.component.vm.MemoryVM;
import com.ixrenix.apaas.base.component.vm.ViewVMKt;
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

//包含多个元素的VM 基本上与组件无关，自定义数据行
public abstract class ArrayContainerRowVM {

    /**
     * Both constructors force this container into the List view style before flattening it.
     */
    protected FormViewModel containerVM;

    //容器多个子组件的VM
    protected List<FormViewModel> formViewModels = new ArrayList<>();

    /**
     * Holds at most one entry per name, because updateMemoryVM adds a variable only when the name
     * is not found. Every lookup is a linear scan.
     */
    private List<MemoryVM> memoryVMs = new ArrayList<>();

    /**
     * Random for each instance, so two rows holding identical data still have different
     * identifiers.
     */
    private String identifier = UUID.randomUUID().toString();

    public boolean isChecked;

    public Map<String, String> pickerControlLoadParamsMap = new HashMap<>();

    public ArrayContainerRowVM(FormViewModel containerVM) {
        this.containerVM = containerVM;
        containerVM.setViewStyle(ViewStyle.List);
        // Child lookups by name or code, and the bulk reads and writes, all work over this
        // flattened list.
        List<FormViewModel> flats = ViewModelFactory.Util.INSTANCE.flatViewModel(containerVM);
        formViewModels.addAll(flats);
    }

    public ArrayContainerRowVM(FormViewModel containerVM, List<FormViewModel> formViewModels) {
        this.containerVM = containerVM;
        containerVM.setViewStyle(ViewStyle.List);
        List<FormViewModel> flats = ViewModelFactory.Util.INSTANCE.flatViewModel(containerVM);
        this.formViewModels.addAll(flats);
        // Extra view models are appended after the container's flattened children, in the order
        // given.
        this.formViewModels.addAll(formViewModels);
    }

    /**
     * Releases the container first and then each child in the list.
     */
    public void release() {
        containerVM.release();
        for (FormViewModel f : formViewModels) {
            f.release();
        }
    }

    /**
     * Memory variables win over controls. A memory variable holding null reads as "". The code
     * lookup runs only when no control with this name gave a value.
     */
    public Object fetchValue(String name) {
        MemoryVM memoryVM = firstMemoryVMByName(name);
        if (memoryVM != null) {
            return memoryVM.fetchValue() == null ? "" : memoryVM.fetchValue();
        }

        Object value = fetchControlValueWithName(name, null);
        // Example: the name "amount" matches no control, so the name lookup returns "", which is
        // not null. The first VM by name is null and so not a SimpleValueProtocol, and the code
        // lookup runs.
        if (value == null || !(firstVMByName(name) instanceof SimpleValueProtocol)) {
            value = fetchControlValueWithCode(name, null);
        }
        return value;
    }

    /**
     * Skips null results. Memory variables never give null here, because fetchValue maps their
     * null to "", so only controls can drop out.
     */
    public Map fetchValues(List<String> keys) {
        Map m = new HashMap();
        if (keys != null) {
            for (String key : keys) {
                Object v = fetchValue(key);
                if (v != null) {
                    m.put(key, v);
                }
            }
        }

        // Only when no keys are given, or the list is empty, are all memory variables added as
        // strings. With a non-empty key list the memory variables appear only under the requested
        // keys.
        if (keys == null || keys.size() == 0) {
            for (MemoryVM memoryVM : memoryVMs) {
                m.put(memoryVM.getName(), memoryVM.fetchStringValue());
            }
        }
        return m;
    }

    /**
     * The memory variable is written first, so each key written here leaves a memory variable even
     * when no control has that name.
     */
    public void updateValue(String key, Object value) {
        updateMemoryVM(key, value);
        updateControlValueWithName(key, value);
    }


    /**
     * When no child has this code the name comes back as "". The value is then stored in a memory
     * variable under the empty name, and the control update finds nothing.
     */
    public void updateValueByCode(String code, Object value) {
        String name = getControlNameByCode(code);
        updateMemoryVM(name, value);
        updateControlValueWithCode(code, value);
    }


    /**
     * Returns the name of the first child whose code matches. code must not be null, because
     * code.equals is called on it.
     */
    private String getControlNameByCode(String code) {
        if (containerVM == null) return "";
        List<FormViewModel> subFormViewModels = getSubVMs();
        String name = "";
        for (FormViewModel f : subFormViewModels) {
            if (code.equals(f.getCode())) {
                name = f.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Runs in two passes. Every key in values first goes through updateValue, which writes the
     * memory variable and the control by name. Then each mapping writes the value of its key name
     * to its alias memory variable and to a control, by code if one is set and otherwise by name.
     * An empty values map returns before either pass, and a mapping whose key is absent from
     * values writes null.
     */
    public void updateValues2(List<SetterPropertyMixture> properties, Map<String, Object> values) {

        if (values == null || values.size() == 0) return;
        Set<String> keys = values.keySet();

        for (String key : keys) {
            updateValue(key, values.get(key));
        }
        if (properties == null || properties.size() == 0) {
            return;
        }

        for (SetterPropertyMixture field : properties) {
            if (!TextUtils.isEmpty(field.getAlise())) {
                updateMemoryVM(field.getAlise(), values.get(field.getKeyName()));
            }
            if (!TextUtils.isEmpty(field.getCtrlCode())) {
                updateControlValueWithCode2(field.getCtrlCode(), values.get(field.getKeyName()), field);
            } else if (!TextUtils.isEmpty(field.getCtrlName())) {
                updateControlValueWithName2(field.getCtrlName(), values.get(field.getKeyName()), field);
            }
        }


    }

    /**
     * Without properties it dumps every memory variable and then every row VM. Control entries
     * overwrite memory entries that have the same key. With properties it resolves each key name
     * in turn. File info from any FileTakerProtocol control is collected in both modes.
     */
    public FetchedValue fetchValue2(List<GetterPropertyMixture> properties) {

        Map m = new HashMap();
        List<UploadFileInfo> uploadFileInfos = new ArrayList<>();
        if (properties == null || properties.size() <= 0) {

            for (MemoryVM memoryVM : memoryVMs) {
                m.put(memoryVM.getName(), memoryVM.fetchStringValue());
            }

            List<FormViewModel> rowVMs = getRowVMs();
            for (FormViewModel rowVM : rowVMs) {
                // Keys by name and falls back to the code when the name is empty.
                String key = "";
                if (TextUtils.isEmpty(rowVM.getName())) {
                    key = rowVM.getCode();
                } else {
                    key = rowVM.getName();
                }
                String value = "";
                if (rowVM instanceof SimpleValueProtocol) {
                    value = ((SimpleValueProtocol) rowVM).fetchValue(null);
                }
                if (rowVM instanceof FileTakerProtocol) {
                    uploadFileInfos.addAll(((FileTakerProtocol) rowVM).fetchUploadFileInfo());
                }
                // A SimpleValueProtocol control returning null is left out. A control that does
                // not implement it is stored as "" when it has a key.
                if (!TextUtils.isEmpty(key) && value != null) {
                    m.put(key, value);
                }
            }
            return new FetchedValue(m, uploadFileInfos);
        }

        for (GetterPropertyMixture property : properties) {
            String name = property.getKeyName();
            // Properties without a key name are skipped entirely and produce no entry.
            if (TextUtils.isEmpty(name)) continue;

            FormViewModel vm = null;
            String ctrlCode = property.getCtrlCode();
            String ctrlName = property.getCtrlName();
            // Code takes priority over name. If a code is set but matches no control, the name is
            // not tried and the lookup falls through to memory.
            if (!TextUtils.isEmpty(ctrlCode)) {
                vm = firstVMByCode(ctrlCode);
            } else if (!TextUtils.isEmpty(ctrlName)) {
                vm = firstVMByName(ctrlName);
            }

            // A matched control always produces an entry, "" when it gives null or is not a
            // SimpleValueProtocol. A memory variable with the same key is not consulted.
            if (vm != null) {

                String value = "";
                if (vm instanceof SimpleValueProtocol) {
                    value = ((SimpleValueProtocol) vm).fetchValue(property);
                }
                if (vm instanceof FileTakerProtocol) {
                    uploadFileInfos.addAll(((FileTakerProtocol) vm).fetchUploadFileInfo());

                }
                if (value == null) value = "";
                m.put(name, value);
                continue;
            }

            //从内存变量获取
            MemoryVM memoryVM = firstMemoryVMByName(property.getKeyName());
            if (memoryVM == null) {
                //如果内存中没有
                //检查是否包含默认值，有些控件的初始值并不是null或“”
                String defaultValue = property.getDefaultValue();
                // A default that is a logic expression is evaluated through the container's
                // callback, and any exception turns it into "". Other defaults, including null,
                // are stored as given.
                if (LogicExpressionParser.isLogicExpression(defaultValue)) {
                    try {
                        defaultValue = this.containerVM.getFormViewModelCallback().parseLogicExpression(defaultValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        defaultValue = "";
                    }
                }
                m.put(property.getKeyName(), defaultValue);
                continue;
            }
            // A memory variable found by key name contributes its string form.
            m.put(property.getKeyName(), memoryVM.fetchStringValue());
        }

        return new FetchedValue(m, uploadFileInfos);
    }


    //////////////////////// 组件相关

    /**
     * 设置组件属性
     *
     * @param propertyName 属性
     * @param ctrlName     作用组件的名称
     * @param value        值
     */
    public void setPropertyWithName(String ctrlName, String propertyName, String value) {
        // Does nothing when no control has this name. setPropertyWithCode below behaves the same
        // way for codes.
        FormViewModel vm = firstVMByName(ctrlName);
        if (vm != null) {
            vm.setProperty(propertyName, value);
        }
    }

    /**
     * 设置组件属性
     *
     * @param propertyName 属性
     * @param ctrlCode     作用组件的Code
     * @param value        值
     */
    public void setPropertyWithCode(String ctrlCode, String propertyName, String value) {
        FormViewModel vm = firstVMByCode(ctrlCode);
        if (vm != null) {
            vm.setProperty(propertyName, value);
        }
    }

    /**
     * The four update methods differ only in the lookup, by name or code, and in the setter
     * mapping they pass to the control: null here, and the given field in the "2" variants.
     * Missing controls, and controls that are not SimpleValueProtocol, are ignored.
     */
    public void updateControlValueWithName(String name, Object value) {
        //更新组件
        FormViewModel vm = firstVMByName(name);
        if (vm instanceof SimpleValueProtocol) {
            ((SimpleValueProtocol) vm).updateValue(value, null);
        }
    }

    public void updateControlValueWithCode2(String code, Object value, SetterPropertyMixture field) {
        //更新组件
        FormViewModel vm = firstVMByCode(code);
        if (vm instanceof SimpleValueProtocol) {
            ((SimpleValueProtocol) vm).updateValue(value, field);
        }
    }

    public void updateControlValueWithName2(String name, Object value, SetterPropertyMixture field) {
        //更新组件
        FormViewModel vm = firstVMByName(name);
        if (vm instanceof SimpleValueProtocol) {
            ((SimpleValueProtocol) vm).updateValue(value, field);
        }
    }

    public void updateControlValueWithCode(String code, Object value) {
        //更新组件
        FormViewModel vm = firstVMByCode(code);
        if (vm instanceof SimpleValueProtocol) {
            ((SimpleValueProtocol) vm).updateValue(value, null);
        }
    }

    /**
     * Returns "" rather than null when there is no SimpleValueProtocol control. This is why
     * fetchValue checks the control type and not only for null.
     */
    public Object fetchControlValueWithName(String name, GetterPropertyMixture field) {
        //获取组件值
        FormViewModel vm = firstVMByName(name);
        if (vm instanceof SimpleValueProtocol) {
            return ((SimpleValueProtocol) vm).fetchValue(field);
        }
        return "";
    }

    public Object fetchControlValueWithCode(String code, GetterPropertyMixture field) {
        //获取组件值
        FormViewModel vm = firstVMByCode(code);
        if (vm instanceof SimpleValueProtocol) {
            return ((SimpleValueProtocol) vm).fetchValue(field);
        }
        return "";
    }

    public FormViewModel getRowVM() {
        return containerVM;
    }

    public List<FormViewModel> getRowVMs() {
        // Returns a copy, so changing the returned list leaves the row untouched. getSubVMs
        // returns the live list instead.
        return new ArrayList<>(formViewModels);
    }



    /**
     * Creates the variable on its first write and updates it in place afterwards, so names never
     * repeat.
     */
    private void updateMemoryVM(String name, Object value) {
        MemoryVM memoryVM = firstMemoryVMByName(name);
        if (memoryVM == null) {
            //内存变量不重复添加
            MemoryVM newMemoryVM = new MemoryVM(name, value);
            memoryVMs.add(newMemoryVM);
        } else {
            memoryVM.updateValue(value);
        }
    }

    public FormViewModel firstVMByCode(String code) {
        return (FormViewModel) ViewVMKt.firstViewVM(formViewModels, code);
    }

    public FormViewModel firstVMByName(String name) {
        return (FormViewModel) ViewVMKt.firstViewVMForName(formViewModels, name);
    }

    /**
     * name must not be null. The scan returns the first variable whose name matches.
     */
    public MemoryVM firstMemoryVMByName(String name) {
        for (MemoryVM m : memoryVMs) {
            if (name.equals(m.getName())) {
                return m;
            }
        }
        return null;
    }

    /**
     * 设置行内组件只读
     */
    public void setRowVMReadonly(boolean readonly) {
        // With no container, no child is set read-only either. The container itself is never
        // changed here.
        if (containerVM == null) return;
        List<FormViewModel> formViewModels = getSubVMs();
        for (FormViewModel f : formViewModels) {
            f.setReadonly(readonly);
        }
    }

    /**
     * Children get the callback even when the container is null.
     */
    public void resetCallback(FormViewModelCallback formViewModelCallback) {
        if (containerVM != null) {
            containerVM.setFormViewModelCallback(formViewModelCallback);
        }
        List<FormViewModel> formViewModels = getSubVMs();
        for (FormViewModel f : formViewModels) {
            f.setFormViewModelCallback(formViewModelCallback);
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public Map<String, FormViewModel> getRowVMChild() {
        // Gives the container's sub view models keyed by code, or null when there is no container.
        return containerVM != null ? containerVM.getSubViewModelCodeMap() : null;
    }

    public List<FormViewModel> getSubVMs() {
        return formViewModels;
    }

    /**
     * "equal" needs an exact string match and "contain" needs a substring match. An empty value,
     * or any other comparison mode, never matches. Example: the stored value "xaby" matches "ab"
     * under "contain" but not under "equal".
     */
    public MemoryVM firstMemoryVMByNameAndValue(String name, String value, String comparisonMode) {

        for (MemoryVM m : memoryVMs) {
            if (name.equals(m.getName())) {
                if ("equal".equals(comparisonMode)) {
                    if (!TextUtils.isEmpty(value) && value.equals(m.fetchStringValue())) {
                        return m;
                    }
                }
                if ("contain".equals(comparisonMode)) {
                    if (!TextUtils.isEmpty(value) && m.fetchStringValue().contains(value)) {
                        return m;
                    }
                }

            }
        }
        return null;
    }

    /**
     * Covers memory variables only, each as a string. Control values are not included.
     */
    public Map<String, Object> getRowDataMap() {
        Map<String, Object> rowDataMap = new HashMap<>();
        for (MemoryVM m : memoryVMs) {
            rowDataMap.put(m.getName(), m.fetchStringValue());
        }
        return rowDataMap;
    }


    /**
     * 获取modelVM
     */
    public List<DataVM> getRowDataMap2() {
        // Memory variables come first, then the view models, in one list.
        List<DataVM> dataVMS = new ArrayList<>();
        dataVMS.addAll(memoryVMs);
        dataVMS.addAll(formViewModels);
        return dataVMS;
    }

    /**
     * Each child gets its own listener, which forwards that child's code and the new value and
     * drops the type argument.
     */
    public void setOnValueChangeListener(OnContainerValueChangeListener onValueChangeListener) {
        for (FormViewModel formViewModel : formViewModels) {
            formViewModel.setOnValueChangeListener(new OnValueChangeListener() {
                @Override
                public void onValueChange(Object s, String type) {
                    onValueChangeListener.onCtrlValueChange(formViewModel.getCode(), s);
                }
            });
        }
    }

    /**
     * The same listener instance is given to every child.
     */
    public void setOnPageCacheNeedChangeListener(OnPageCacheNeedChangeListener onPageCacheNeedChangeLinstener) {
        for (FormViewModel formViewModel : formViewModels) {
            formViewModel.setOnPageCacheNeedChangeListener(onPageCacheNeedChangeLinstener);
        }
    }
}
