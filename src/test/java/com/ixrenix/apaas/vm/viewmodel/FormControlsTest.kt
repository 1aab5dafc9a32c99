/*
 * Builds real form controls from lenient page JSON through ViewBean.createBean and
 * ViewModelFactory under Robolectric, then drives them the way page scripts do: updateValue and
 * updateControlProperty go in, and fetchValue, the rendered Android views and ctrlConstraintCheck
 * results come out. VMService.startup must run before any control is made. Each control has
 * getView called once when it is created, so later value updates have a view to reach. The tests
 * cover text, currency, dropdown, date, phone, chart and button-group controls, plus two
 * table-driven sweeps over many types.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.testsupport.bindPage
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.VMService
import com.ixrenix.apaas.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat

/** Form controls made from their page JSON through the registries, as a page makes them. */
@RunWith(RobolectricTestRunner::class)
class FormControlsTest {
    /**
     * Hosts every control's view. start rebuilds it before each test, so no view state carries
     * from one test to the next.
     */
    private lateinit var activity: Activity

    @Before
    fun start() {
        // Runs first so that makeViewModel can resolve the type strings in the JSON.
        VMService.startup()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Turns one control's JSON into its view model. Gson's parseString reads the single-quoted,
     * unquoted-key JSON used here leniently. The !! makes an unknown type fail the test at once,
     * and calling getView before returning means the view exists before any updateValue.
     */
    private fun control(json: String): FormViewModel {
        val bean = ViewBean.createBean(JsonParser.parseString(json).asJsonObject, null)
        return ViewModelFactory.makeViewModel(bean)!!.also { it.getView(activity) }
    }

    /**
     * Runs the control's own constraint check with a null argument; the cast fails the test if the
     * control does not implement the check protocol.
     */
    private fun check(vm: FormViewModel) = (vm as ConstraintCheckProtocol).ctrlConstraintCheck(null)

    @Test
    fun textInputShowsItsValueAndChecksItsRule() {
        // The control is required, uses the mail rule and has no value, so the first check fails
        // on emptiness before the rule is tried.
        val vm = control("{type:'textinput', code:'c1', title:'邮箱', required:'1', verificationrule:'mail'}")
        assertFalse(check(vm).isTrue)

        (vm as SimpleValueProtocol).updateValue("x", null)
        // The value set through the protocol must reach the EditText, not only the model.
        assertEquals("x", vm.getView(activity).findViewById<EditText>(R.id.form_text_input_view).text.toString())
        assertEquals("x", vm.fetchValue(null))
        // A non-empty value that is not a mail address fails with the rule's message, passed
        // through translate just as the control shows it.
        assertEquals(translate("邮箱不符合规范"), check(vm).message)

        vm.updateValue("a@b.cn", null)
        assertTrue(check(vm).isTrue)
    }

    @Test
    fun currencyKeepsItsValueWithinItsLimits() {
        // The limits are 1 to 100, with two decimal places.
        val vm = control("{type:'currency', code:'c2', title:'金额', upperlimit:'100', lowerlimit:'1', decimaldigits:'2'}")
        (vm as SimpleValueProtocol).updateValue("150", null)
        // Out-of-range input is still stored as given; only the check rejects it.
        assertEquals("150", vm.fetchValue(null))
        assertFalse(check(vm).isTrue)
        // 99.5 lies inside 1..100 and has one decimal digit, within the allowed two, so it passes.
        vm.updateValue("99.5", null)
        assertTrue(check(vm).isTrue)
    }

    @Test
    fun currencyTakesANullLimitFromAScriptAsNoLimit() {
        // A script that sets upperlimit to null must remove the limit rather than keep 100 or
        // throw, so 150 then passes.
        val vm = control("{type:'currency', code:'c2', title:'金额', upperlimit:'100'}")
        (vm as FormControlViewModel).updateControlProperty("upperlimit", null)
        (vm as SimpleValueProtocol).updateValue("150", null)
        assertTrue(check(vm).isTrue)
    }

    @Test
    fun buttonsDropdownsAndAttachmentsTakeANullColourFromAScript() {
        // There is no assertion: each type passes if clearing both colours to null throws nothing.
        for (type in listOf("button", "buttongroupitem", "dropdownbox", "attachment")) {
            val vm = control("{type:'$type', code:'c', title:'T'}") as FormControlViewModel
            vm.updateControlProperty("color", null)
            vm.updateControlProperty("titlecolor", null)
        }
    }

    @Test
    fun aButtonGroupItemDisabledByAScriptIsShownDisabled() {
        // bindPage builds a full page whose button group holds one button coded b. That button's
        // view model is then found by its code through the page's data set.
        val (page, body) = bindPage(activity, """{pageinfo:{code:'B', title:'B', type:'1'}, view:{body:{type:'layout', code:'root',
            content:[{type:'buttongroup', code:'g', buttons:[{code:'b', text:'提交'}]}]}}, presenter:{handlers:[]}}""")
        (page.dataVMSet.readVM { firstViewVM(it, "b") } as FormControlViewModel).updateControlProperty("disabled", "1")
        // Collects every view under the body whose text matches the button text; single() also
        // demands that exactly one such view exists.
        val shown = ArrayList<android.view.View>().also { body.findViewsWithText(it, "提交", android.view.View.FIND_VIEWS_WITH_TEXT) }
        assertFalse(shown.single().isEnabled)
    }

    @Test
    fun phoneNumberWithACountryCodeBoxTakesANumberWithoutACode() {
        // The country-code box is optional and a starting value is set. The new number, given
        // without a code, must appear unchanged in the content field.
        val vm = control("{type:'phonenumber', code:'c', title:'T', countrycode:'optional', value:'13800138000'}")
        (vm as SimpleValueProtocol).updateValue("13900139000", null)
        assertEquals("13900139000", vm.getView(activity).findViewById<EditText>(R.id.formview_phonenumber_content).text.toString())
    }

    @Test
    fun clearingADateLeavesItEmpty() {
        val vm = control("{type:'datepicker', code:'c', title:'T'}")
        (vm as SimpleValueProtocol).updateValue("2024-05-06", null)
        // After a real date, emptyValue must leave fetchValue returning an empty string, not the
        // old date.
        vm.emptyValue()
        assertEquals("", vm.fetchValue(null))
    }

    @Test
    fun dropdownReturnsTheChosenOptionAndItsText() {
        // Option B is marked selected in the JSON, so the control starts with B and already meets
        // the required rule.
        val vm = control("{type:'dropdownbox', code:'c3', title:'类型', required:'1', options:["
                + "{key:'A', text:'Apple'}, {key:'B', text:'Banana', isselected:'1'}]}")
        assertEquals("B", (vm as SimpleValueProtocol).fetchValue(null))
        assertTrue(check(vm).isTrue)

        vm.updateValue("A", null)
        assertEquals("A", vm.fetchValue(null))
        // Choosing key A must show A's text, not the key, in the dropdown label.
        assertEquals("Apple", vm.getView(activity).findViewById<TextView>(R.id.dropdown_content_text).text.toString())
    }

    @Test
    fun dropdownTakesBackTheValueItGaveAsItsValue() {
        val vm = control("{type:'dropdownbox', code:'c3', title:'类型', options:[{key:'A', text:'Apple'}, {key:'B', text:'Banana', isselected:'1'}]}")
        // the "value" component: the option's key, as fetchValue gives it
        (vm as SimpleValueProtocol).updateValue("A", SetterPropertyMixture("type" to "value"))
        assertEquals("A", vm.fetchValue(null))
    }

    @Test
    fun aLineBarChartKeepsItsSeriesWhenItsXAxisIsSetAfterIt() {
        // There is one bar series, titled Sales. Each row carries the x label under xaxis and the
        // bar value under series1.
        val vm = control("{type:'xclinebar', code:'c', title:'Sales', bar:{series:[{title:'Sales'}]}}")
        val rows = "[{xaxis:'Jan', series1:'5'}, {xaxis:'Feb', series1:'7'}]"
        (vm as SimpleValueProtocol).updateValue(rows, SetterPropertyMixture("sales" to "series1"))
        vm.updateValue(rows, SetterPropertyMixture("month" to "xaxis"))
        val chart = vm.getView(activity).findViewById<com.github.mikephil.charting.charts.CombinedChart>(R.id.combinedChart)
        // Two rows, Jan and Feb, give two bar entries.
        assertEquals(2, chart.data?.barData?.entryCount)
    }

    @Test
    fun eachValueControlReturnsTheValueItWasGiven() {
        // A date picker reports its value as epoch milliseconds. The expected string is 2024-05-06
        // at local midnight, parsed in the default zone.
        val day = SimpleDateFormat("yyyy-MM-dd").parse("2024-05-06")!!.time.toString()
        // Each pair is a control type and a value that type should hand back unchanged. The shared
        // JSON adds options so that selectbox can accept B.
        listOf("text" to "abc", "distance" to "12", "dynamictext" to "1", "tabletitle" to "T", "switch" to "1",
            "checkbutton" to "1", "textinputarea" to "two\nlines", "phonenumber" to "13800138000", "searchbar" to "kw",
            "sortbutton" to "asc", "scan" to "QR1", "button" to "OK", "selectbox" to "B", "datepicker" to "2024-05-06"
        ).forEach { (type, value) ->
            val vm = control("{type:'$type', code:'c', title:'T', options:[{key:'A', text:'Apple'}, {key:'B', text:'Banana'}]}")
            (vm as SimpleValueProtocol).updateValue(value, null)
            // The type string is the assertion message, so a failure names the control.
            assertEquals(type, if (type == "datepicker") day else value, vm.fetchValue(null))
        }
    }

    @Test
    fun eachRequiredControlRefusesAnEmptyValue() {
        // Every listed type is built required and with no value, and the same searchable and scene
        // fields go to every type. Each check must fail.
        listOf("textinputarea", "phonenumber", "datepicker", "daterange", "periodicpicker", "address", "location",
            "photo", "sign", "shortvideo", "objpicker", "memberpicker", "selectbox").forEach { type ->
            val vm = control("{type:'$type', code:'c', title:'T', required:'1', searchable:'0', scene:''}")
            assertFalse(type, check(vm).isTrue)
        }
    }
}
