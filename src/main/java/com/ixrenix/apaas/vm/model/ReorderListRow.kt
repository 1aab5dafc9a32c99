/*
 * Builds a row's business data from a list of property mixtures, taking each value from one of
 * three sources chosen per property: the auto-index view model, a memory view model or default, or
 * a control looked up by code. With no properties it defers to the parent row's own fetchValue2.
 */
package com.ixrenix.apaas.vm.model

import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol

class ReorderListRow(containerVM: FormViewModel): ArrayContainerRowVM(containerVM) {
    override fun fetchValue2(properties: List<GetterPropertyMixture>?): FetchedValue {
        if(properties.isNullOrEmpty()) {
            return super.fetchValue2(properties)
        }
        else{
            // Only bizData is filled here. A property whose keyName repeats overwrites the earlier
            // entry.
            val fetchedValue = FetchedValue(mutableMapOf(), mutableListOf())

            for (property in properties) {
                // The auto-index key is read from the named view model only when that model
                // implements SimpleValueProtocol; otherwise the key is left out.
                if(property.keyName == "__autoindex") {
                    val vm = firstVMByName(property.keyName)
                    val svp = vm as? SimpleValueProtocol
                    if (svp != null) {
                        val value = svp.fetchValue(null) ?: ""
                        fetchedValue.bizData[property.keyName] = value
                    }
                }
                else if (TextUtils.isEmpty(property.ctrlCode)) {
                    val vm = firstMemoryVMByName(property.keyName)

                    if (vm != null) {
                        fetchedValue.bizData[property.keyName] = vm.fetchStringValue()
                    }
                    else if(!TextUtils.isEmpty(property.defaultValue)) {
                        fetchedValue.bizData[property.keyName] = property.defaultValue
                    }
                }
                else {
                    val value = fetchControlValueWithCode(property.ctrlCode, property)
                    fetchedValue.bizData[property.keyName] = value ?: ""
                }
            }

            return fetchedValue
        }
    }
}
