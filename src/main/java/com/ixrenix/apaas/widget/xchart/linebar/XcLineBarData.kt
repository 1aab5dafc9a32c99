/*
 * Holds a line-bar chart's x-axis labels and its series. It sorts the series by the number after
 * "series" in their names, then splits the sorted list into bar series followed by line series,
 * using the series counts from XcLineBarOption. generateBarAndLineList reads yAxisValueList, so
 * that list must be set first, for example from the result of sortSeries.
 */
package com.ixrenix.apaas.widget.xchart.linebar

/**
 * 折线柱状图将数据分为两部分，处理过程
 * 1.处理的是折线和柱状数值各占一部分
 * 2.需要对传入的数据先排列，然后切割
 */
class XcLineBarData {
    class SeriesData(){
        var series:String?=null
        var values:List<String>?=null
        var color:String?=null
    }
    var xAxisValues:List<String>?=null
    var yAxisValueList:List<SeriesData>?=null
    var barValueList:List<SeriesData>?=null
    var lineValueList:List<SeriesData>?=null
    var barSeriesSize:Int=0
    var lineSeriesSize:Int=0

    /**
     * Compares by the integer after "series", so "series10" gives 10 and sorts after "series2",
     * not before it as plain text order would. A null name, or one without "series", counts as 0,
     * and a non-numeric suffix throws NumberFormatException.
     */
    val comparator= Comparator<SeriesData>{
            s1: SeriesData, s2: SeriesData ->
        val list1= s1.series?.split("series")
        val value1=if(list1!=null&&list1.size>1) list1[1].toInt() else 0
        val list2= s2.series?.split("series")
        val value2=if(list2!=null&&list2.size>1) list2[1].toInt() else 0
        value1-value2
    }

    fun  sortSeries(originValue: Map<String, List<String>>?):List<SeriesData>?{
        if(originValue==null){
            return null
        }
        val result= mutableListOf<SeriesData>()
        for(value in originValue){
            val seriesValue= SeriesData()
            seriesValue.series = value.key
            seriesValue.values=value.value
            result.add(seriesValue)
        }
        // sortWith is stable, so series with equal numbers keep the map's iteration order.
        result.sortWith(comparator)
        return result
    }

    fun generateBarAndLineList(option: XcLineBarOption){
        barSeriesSize=option.barOption?.series?.size?:0
        lineSeriesSize=option.lineOption?.series?.size?:0

        // Bars take the first barSeriesSize entries and lines the next lineSeriesSize. With 2 bar
        // and 1 line series over 3 entries, bars get indexes 0–1 and lines get index 2. slice
        // throws if the list is shorter than the two sizes together, and a null list leaves both
        // results null.
        barValueList = yAxisValueList?.slice(0 until barSeriesSize)
        lineValueList = yAxisValueList?.slice(barSeriesSize until barSeriesSize + lineSeriesSize)
    }
}
