/*
 * A form field that shows the chosen report recipients: it inflates a layout with a required
 * marker, a title, a placeholder, an icon and a text of chosen names, and passes taps on the title
 * area or on the names to the listener given at construction. Callers build the name and ID
 * strings from a list of Node<RecipientBean>, then call tvRecipientSetText to show the names.
 * refresh takes a String value from the form framework and shows it through a coroutine on the
 * view tree's lifecycle scope. Every text change updates the placeholder and notifies the
 * ViewObservable.
 */
package ixrenix.quarora.workreports.view

import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.OnSafeClickListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ixrenix.quarora.workreports.R
import ixrenix.quarora.workreports.recipient.Node
import ixrenix.quarora.workreports.recipient.model.RecipientBean

/**
 * The listener comes last, so the overloads used for XML inflation leave it null and taps do
 * nothing.
 */
class RecipientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val listener: RecipientClickListener? = null
) : RelativeLayout(context, attrs, defStyleAttr), FormViewBehavior<Any> {

    /**
     * selectType keeps this value until setSelectType is called.
     */
    companion object {
        //如果没选择接收人
        private const val TYPE_UNSELECT = -1
    }

    //接收人是否必填
    private var recipientRequired: TextView? = null

    //接收人标题
    private var recipientTitle: TextView? = null

    //接收人文字内容
    private var recipientHint: TextView? = null

    //接收人的整体区域
    private var recipientLayout: RelativeLayout? = null

    //加载
    private var allLoadicon: ImageView? = null

    //选择的接收人姓名集合
    private var selectedRecipient: TextView? = null

    //选择的接收人姓名和职务
    private var selectRecipientName: String = ""

    //选择的接收人ID
    private var selectRecipientId: String = ""

    //当前选择的接收人类型
    private var selectType:Int = TYPE_UNSELECT

    /**
     * Optional; when it is set, it is told after every text change that the height may differ.
     */
    private var viewObservable: ViewObservable? = null

    /**
     * Built from the view's context at construction; refresh dismisses it one second after showing
     * its text.
     */
    private val dialog = ProgressDialog(context)


    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    /**
     * The view fields are declared above this block, so their null initializers run before init
     * assigns them; moving them below would reset them to null.
     */
    init {
        init(context)
    }

    /**
     * A null or empty title falls back to the default label. readOnly only hides the icon and
     * never shows it again; taps stay active.
     */
    fun setRecipientView(title:String? ,placeholder: String?, readOnly:Boolean ,require: Boolean){
        recipientRequired?.visibility=if(require)View.VISIBLE else View.GONE
        recipientTitle?.text=if(TextUtils.isEmpty(title))"接收人" else title
        recipientHint?.text=placeholder
        if(readOnly){
            allLoadicon?.visibility= View.GONE
        }
    }

    interface RecipientClickListener {
        fun onRecipientClick(view: View)
    }

    fun init(context: Context?) {
        // With attachToRoot true, inflate returns the root, which is this RelativeLayout, so the
        // cast holds.
        val view: RelativeLayout = LayoutInflater.from(context).inflate(R.layout.layout_recipient_view, this, true) as RelativeLayout
        recipientRequired = view.findViewById(R.id.recipient_require)
        recipientTitle = view.findViewById(R.id.recipient_title)
        recipientHint = view.findViewById(R.id.recipient_placeholder)
        recipientLayout = view.findViewById(R.id.recipient_title_layout)
        allLoadicon = view.findViewById(R.id.recipient_icon)
        selectedRecipient = view.findViewById(R.id.selected_recipient)
        // Both click targets pass the tapped view, so the listener can tell them apart.
        recipientLayout?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                if (listener == null) return
                listener.onRecipientClick(v)
            }
        })

        selectedRecipient?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                if (listener == null) return
                listener.onRecipientClick(v)
            }
        })
    }


    override fun getView(): View {
        return this
    }

    override fun setReadonly(readonly: Boolean) {
    }

    override fun refresh(data: FormViewData<Any>?) {
        if (data != null) {
            if(data.value!=null){
                // The value must be a String, or the cast throws.
                setLastRecipientData(data.value as String)
            }
        }
    }

    private fun loading(title: String?, text: String?) {
        dialog.setMessage(text)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitle(if (TextUtils.isEmpty(title)) "" else title)
        dialog.show()
    }


    /**
     * The string is reset first, so repeated calls replace it rather than append to it. IDs are
     * joined by commas with none trailing: a, b, c gives "a,b,c". An empty list gives "".
     */
    fun setOrganSelectRecipientId(recipientBeanList: List<Node<RecipientBean>>) {
        selectRecipientId = ""
        for (i in recipientBeanList.indices) {
            if (i != recipientBeanList.size - 1) {
                selectRecipientId += recipientBeanList[i].data.userid + ","
            } else {
                selectRecipientId += recipientBeanList[i].data.userid
            }
        }
    }

    /**
     * Each entry is name-station, and entries are joined by " , ": two nodes give "nA-sA , nB-sB".
     */
    fun setOrganSelectedRecipient(recipientBeanList: List<Node<RecipientBean>>) {
        selectRecipientName = ""
        for (i in recipientBeanList.indices) {
            if (i != recipientBeanList.size - 1) {
                selectRecipientName += recipientBeanList[i].data.name + "-" + recipientBeanList[i].data.station + " , "
            } else {
                selectRecipientName += recipientBeanList[i].data.name + "-" + recipientBeanList[i].data.station
            }
        }
    }

    fun setSelectType(type: Int) {
        selectType = type
    }


    /**
     * Shows the string built by the last setOrganSelectedRecipient call, or an empty one before
     * any call.
     */
    fun tvRecipientSetText() {
        setRecipientText(selectRecipientName)
    }


    fun setRecipientText(text: String?){
        selectedRecipient?.text = text
        // The hint shows only when no names are set; INVISIBLE keeps its space in the layout.
        recipientHint?.visibility = if (TextUtils.isEmpty(selectedRecipient?.text)) View.VISIBLE else View.INVISIBLE
        if (viewObservable != null) {
            viewObservable?.onViewHeightChange()
        }
    }

    private fun setLastRecipientData(value: String) {

        // If the view has no lifecycle owner in its tree, owner is null and nothing is shown.
        val owner = ViewTreeLifecycleOwner.get(this)
        owner?.lifecycleScope?.launch(context = Dispatchers.IO) {
            var lastrecipient = ""
            // An empty value leaves the text empty, so the hint reappears.
            if (!TextUtils.isEmpty(value)) {
                lastrecipient+=value
            }
            // The view is updated on the main thread; the dialog is dismissed only after a
            // one-second delay.
            withContext(Dispatchers.Main){
                setRecipientText(lastrecipient)
                delay(1000)
                dialog.dismiss()
            }
        }
    }


}
