/*
 * Holds a process-wide keyword table that maps text to an AI detection type. AIAuth fills it at
 * login through setItems, and aiDetectType scans it in order.
 */
package com.ixrenix.quarora.ai

class AISwitch constructor(items: Array<Item>){

    class Item {
        var keyWords: Array<String> = arrayOf()
        var type: String = ""
        var switchStatus = ""

        constructor(keyWords: Array<String>, type: String, switchStatus: String) {
            this.keyWords = keyWords
            this.type = type
            this.switchStatus = switchStatus
        }
    }

    companion object{
        private var items: Array<Item> = arrayOf()

        fun setItems(items: Array<Item>) {
            AISwitch.items = items
        }

        /**
         * Returns the type of the first enabled item (status "1") whose keyword occurs in the
         * text, otherwise null. For example, keyword "Invoice" matches "Invoice photo".
         */
        fun aiDetectType(keyword: String): String? {
            if (items.isEmpty()) {
                return null
            }
            for (item in items) {
                for (keyWord in item.keyWords) {
                    if (keyword.contains(keyWord) && "1" == item.switchStatus) {
                        return item.type
                    }
                }
            }
            return null
        }
    }


}
