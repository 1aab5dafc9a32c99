package com.ixrenix.apaas.base.component.vm

/**
 * A page data entry that stands for a control, found by its designer code or its name.
 */
interface ViewVM : DataVM {
    val code: String
    val name: String
}

/**
 * The first control in order whose code equals code, or null.
 */
fun firstViewVM(vms: Array<out DataVM>, code: String?): ViewVM? =
    vms.firstOrNull { it is ViewVM && it.code == code } as ViewVM?

fun firstViewVM(vms: List<DataVM>, code: String?): ViewVM? =
    vms.firstOrNull { it is ViewVM && it.code == code } as ViewVM?

@JvmName("firstViewVMOf")
fun Array<out DataVM>.firstViewVM(code: String?): ViewVM? = firstViewVM(this, code)

/**
 * The first control in order whose name equals name, or null.
 */
fun firstViewVMForName(vms: List<DataVM>, name: String?): ViewVM? =
    vms.firstOrNull { it is ViewVM && it.name == name } as ViewVM?

fun Array<out DataVM>.firstViewVMForName(name: String?): ViewVM? =
    firstOrNull { it is ViewVM && it.name == name } as ViewVM?
