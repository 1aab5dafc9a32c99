package com.ixrenix.apaas.widget.view.menu

/**
 * 菜单选项数据结构
 *
 * iconName: 图标名称
 * title: 文本
 * debounceInterval: 该按钮的点击防抖时常（单位：毫秒）
 */
class MenuItemValue(var iconName: String, var title: String, var debounceInterval :String = "") {}
