/*
 * Holds the parsed rows of the language table.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage.Internal;

import java.util.ArrayList;
import java.util.List;

/** The bundled language table (assets/languages/mlanguages.json): {"languages": [...]}. */
public class MLModel {
    /**
     * Initialised empty, so JSON without a languages key still gives a non-null list.
     */
    private List<Language> languages = new ArrayList<>();

    public List<Language> getLanguages() {
        return languages;
    }
}
