/*
 * Shows contacts in a RecyclerView, with one inflated row per ContactBean, and turns taps into
 * phone calls or a detail screen. setContactlist replaces the held list and redraws everything.
 * onBindViewHolder then reads each bean, compares its letter with the previous bean's to decide on
 * a header, parses the avatar JSON for the image loader and shortens the organisation path.
 * Tapping the call icon gathers the contact's non-empty numbers and opens one of three dialog
 * flows, each ending in call1Num, which requests CALL_PHONE before dialling. mContext must be an
 * Activity for that permission step.
 */
package com.ixrenix.quarora.apaas.contacts.adapter

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.quarora.apaas.contacts.activity.ContactsDetailActivity
import com.ixrenix.quarora.apaas.contacts.model.ContactBean
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContactsRecycleAdapter(val mContext: Context) : RecyclerView.Adapter<ContactsRecycleAdapter.ContactsVH>() {
    /**
     * Owned by the adapter: setContactlist copies the elements in, so later changes to the
     * caller's list do not reach the adapter.
     */
    private val mContactlist: MutableList<ContactBean> = arrayListOf()

    public fun setContactlist(list: List<ContactBean>) {
        mContactlist.clear()
        mContactlist.addAll(list)
        // A full refresh rebinds every visible row, which also recomputes the letter headers that
        // depend on the neighbouring row.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_contact_item, parent, false)
        return ContactsVH(v)
    }

    override fun getItemCount(): Int {
        return mContactlist.size
    }

    /**
     * Looks up each row view once when the row is inflated, so binding only has to set values.
     */
    class ContactsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contactsLayout: RelativeLayout = itemView.findViewById(R.id.contacts_layout)
        var contactName: TextView = itemView.findViewById(R.id.contact_name)
        var contactPositionName: TextView = itemView.findViewById(R.id.contact_positionname)
        var contactOrgan: TextView = itemView.findViewById(R.id.contact_organ)
        var contactAlpha: TextView = itemView.findViewById(R.id.contact_alpha)
        var contactsCall: ImageView = itemView.findViewById(R.id.contacts_call)
        var contactsAvator: ImageView = itemView.findViewById(R.id.contacts_avator)
        var dividerView: View = itemView.findViewById(R.id.address_listview_divider)
    }

    override fun onBindViewHolder(holder: ContactsVH, position: Int) {
        val bean = mContactlist[position]
        holder.contactName.tag = bean.avator + position
        if(mContactlist.size > 0){
            //名字首字母
            val contact = mContactlist[position]
            var firstAlpha: String = this.getAlpha(contact.firstAlpha)
            // Headers assume the list is sorted by first letter, so the letter shows only on the
            // first row of each run. At position 0 the empty string never equals a getAlpha
            // result, so the first row always shows its header. Example: rows "Bob" then "ben"
            // both give "B", so the second row's header is hidden.
            var lastAlpha: String = if (position - 1 >= 0) {
                this.getAlpha(mContactlist[position - 1].firstAlpha)
            } else {
                ""
            }
            if (firstAlpha == lastAlpha) {
                holder.contactAlpha.visibility = View.GONE
            } else {
                holder.contactAlpha.visibility = View.VISIBLE
                holder.contactAlpha.text = firstAlpha
            }

            //获取头像
            holder.contactsAvator.setImageResource(R.drawable.bar_avatar_w)
            // The field holds a JSON array, and only the first object's source and datetime are
            // used. The text "[]" skips parsing, and any other text that fails to parse lands in
            // the catch and keeps the default image.
            if (bean.avator != null && bean.avator != "[]") {
                try {
                    val jsonArray = JSONArray(bean.avator)
                    val jsonObject: JSONObject = jsonArray.getJSONObject(0)
                    val imageUri = ImageUri()
                    imageUri.fileName = jsonObject.optString("source")
                    imageUri.createtime = jsonObject.optString("datetime")
                    holder.contactsAvator.tag = imageUri
                    ContactsRecycleAdapter@this.loadPhoto(imageUri, holder.contactsAvator)
                } catch (e2: JSONException) {
                    e2.printStackTrace()
                    holder.contactsAvator.setImageResource(R.drawable.bar_avatar_w)
                }
            } else {
                // Replaces any ImageUri tag left from a recycled row with the position.
                holder.contactsAvator.tag = position
            }

            //显示名字
            holder.contactName.text = bean.beanName

            //显示职位
            if (bean.positionName == null) {
                // Only null hides the position; an empty string leaves the view visible and blank.
                holder.contactPositionName.visibility = View.GONE
            } else {
                holder.contactPositionName.visibility = View.VISIBLE
                holder.contactPositionName.text = bean.positionName
            }

            //将/转换为>
            val fullname = bean.fullname
            if (fullname != null) {
                // Example: "A/B/C/D" is shown as "B>C>D".
                holder.contactOrgan.text = changeFullname(fullname, '/')
            } else {
                holder.contactOrgan.text = ""
            }
            //点击拨打电话
            holder.contactsCall.setOnClickListener {
                ContactsRecycleAdapter@this.callContactPhone(bean);
            }

            //点击进详情
            holder.contactsLayout.setOnClickListener {
                ContactsRecycleAdapter@this.gotoContactsDetails(bean)
            }

        }
    }

    private fun loadPhoto(imageUri: ImageUri, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Glide memory and disk caching are both off, so each bind fetches the image again; the
        // default avatar drawable is passed along with the request.
        ImageLoader.setImageIntoView(imageUri, imageView, RequestOptions().skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE), ApplicationContext.context.getDrawable(R.drawable.bar_avatar_w))
    }

    private fun callContactPhone(contact: ContactBean?) {
        if (contact != null) {
            // countnum always equals nums.size; numbers are collected in the order phonenumber,
            // telenumber, shortnumber.
            var countnum: Int = 0
            val nums: MutableList<String> = arrayListOf()
            try {
                val phonenum = contact.phonenumber
                val telephonenum = contact.telenumber
                val shortnum = contact.shortnumber
                if (phonenum != null && "" != phonenum) {
                    nums.add(phonenum)
                    countnum = countnum + 1

                }
                if (telephonenum != null &&  "" != telephonenum) {
                    nums.add(telephonenum)
                    countnum = countnum + 1
                }
                if (shortnum != null && "" != shortnum) {
                    nums.add(shortnum)
                    countnum = countnum + 1
                }
                // With no number, no dialog opens. One number asks for confirmation, and two go to
                // a list built from the collected pair. Three pass the raw fields, which are then
                // all non-empty.
                when (countnum) {
                    1 -> AlertDialog.Builder(this.mContext).setIcon(R.drawable.alert_dialog_icon).setTitle(QuaroraApplication.getInstance().getResources().getString(R.string.base_sf_system_information)).setMessage(QuaroraApplication.getInstance().getResources().getString(R.string.makesure_call) + nums.get(0) + "?").setPositiveButton(QuaroraApplication.getInstance().getResources().getString(R.string.call)) { _, _ ->
                        call1Num(nums.get(0))
                    }.setNegativeButton(QuaroraApplication.getInstance().getResources().getString(R.string.cancel)) { _, _-> }.show();
                    2 -> choose2Number(nums.get(0), nums.get(1))
                    3 -> choose3Number(phonenum, telephonenum, shortnum);

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return
    }

    fun call1Num(number: String) {
        // The same code is used both to register the callback and to request the permission, tying
        // the result to this call.
        val permissionCode = PermissionRequestUtil.getRequestCode()
        // mContext is cast to Activity when the permission is requested, so a non-Activity context
        // throws ClassCastException here and nothing is dialled.
        PermissionRequestUtil.addRequestPermission(permissionCode, Manifest.permission.CALL_PHONE) { isGranted, resultMap ->

            when {
                isGranted -> {
                    try {
                        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number))
                        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK;
                        mContext.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                else      ->
                    Toast.makeText(this.mContext, "电话服务已被禁用，将无法拨打电话", Toast.LENGTH_SHORT).show()
            }
            true
        }.ensurePermissionGranted(permissionCode, this.mContext as Activity)

    }

    private fun gotoContactsDetails(contact: ContactBean) {
        val intent: Intent = Intent(this.mContext, ContactsDetailActivity::class.java)
        // putSerializable needs ContactBean to be Serializable; the detail screen reads it back
        // under the key below.
        val bundle = Bundle()
        // The detail screen has to read the extra under the same "contactdetail" key.
        bundle.putSerializable("contactdetail", contact)
        intent.putExtras(bundle)
        this.mContext.startActivity(intent)
    }

    private fun choose2Number(number1: String, number2: String) {
        val str: Array<String> = arrayOf(QuaroraApplication.getInstance().getString(R.string.number_1) + number1,
                QuaroraApplication.getInstance().getString(R.string.number_2) + number2)

        val ab: AlertDialog.Builder = AlertDialog.Builder(this.mContext)
        ab.setTitle(QuaroraApplication.getInstance().getString(R.string.select_num))
        ab.setNegativeButton(QuaroraApplication.getInstance().getResources().getString(R.string.cancel)) { _, _-> }
        ab.setItems(str) { di, i ->
            try{
                // Each item is a label followed by the number, and substring(2) drops the first
                // two characters. The number is therefore recovered intact only when number_1 and
                // number_2 are each exactly two characters long.
                var calldata: Uri?=null
                var intent: Intent?

                val prepare = str.get(i).substring(2)
                calldata = Uri.parse("tel:" + prepare)
                intent = Intent(Intent.ACTION_CALL, calldata)
                call1Num(prepare)
            }catch (e:Exception){
                e.printStackTrace()
            }
            di.dismiss()
        }
        ab.create().show()
    }

    private fun choose3Number(phonenum: String?, telephonenum: String?, shortnum: String?) {
        // The raw fields are shown in a fixed order, each prefixed by its label and a colon.
        var str: Array<String> = arrayOf(QuaroraApplication.getInstance().getString(R.string.phonenum_show) + ":" + phonenum,
                QuaroraApplication.getInstance().getString(R.string.telenum_show) + ":" + telephonenum,
                QuaroraApplication.getInstance().getString(R.string.shortnum_num) + ":" + shortnum)
        val ab: AlertDialog.Builder = AlertDialog.Builder(this.mContext)
        ab.setTitle(QuaroraApplication.getInstance().getString(R.string.select_num))
        ab.setNegativeButton(QuaroraApplication.getInstance().getResources().getString(R.string.cancel)) { _, _-> }
        ab.setItems(str) { di, i ->
            try {
                // Items are a label, a colon and the number, and substring(3) drops three
                // characters. The number therefore comes out whole only when each label is exactly
                // two characters long.
                var calldata: Uri?=null
                var intent: Intent?
                val prepare = str.get(i).substring(3)
                calldata = Uri.parse("tel:" + prepare)
                intent = Intent(Intent.ACTION_CALL, calldata)
                call1Num(prepare)
            } catch (e: java.lang.Exception){
                e.printStackTrace()
            }
            di.dismiss()
        }
        ab.create().show()
    }

    fun changeFullname(oldname: String, char: Char): String {
        var oldname = oldname
        val num = countStr(oldname,char)
        // With three or more separators, only the text after the (num-2)th separator is kept,
        // which is the last three segments. Example: "A/B/C/D/E" has 4 slashes, targetPosition
        // stops after the 2nd at index 4, and "C/D/E" remains. With fewer separators the whole
        // path is kept.
        if (num >= 3) {
            val position = targetPosition(oldname, char,num)
            oldname = oldname.substring(position)
        }
        oldname = oldname.replace("/".toRegex(), ">")
        return oldname
    }

    /**
     * Counts every occurrence of targt in str; an empty string gives 0.
     */
    fun countStr(str: String, targt: Char): Int {
        var count = 0
        val len = str.length
        for (i in 0 until len) {
            if (str[i] == targt) {
                count++
            }
        }
        return count
    }

    /**
     * Returns the index just past the (num-2)th occurrence of targt, since position counts every
     * character up to and including it. If that occurrence is never reached, for example when num
     * is below 3 or larger than the real count, the result is str.length.
     */
    fun targetPosition(str: String, targt: Char, num: Int): Int {
        var count = 0
        var position = 0
        val len = str.length
        for (i in 0 until len) {
            position++
            if (str[i] == targt) {
                count++
                if (count == num - 2) {
                    break
                }
            }
        }
        return position
    }


    /**
     * Maps a name's first letter to a section header. Null or blank input gives "#", and so does
     * any first character that is not an ASCII letter; letters are uppercased. Example: "  zoe"
     * gives "Z", and "3D" gives "#".
     */
    fun getAlpha(str: String?): String {
        if (str == null) {
            return "#"
        } else if (str.trim { it <= ' ' }.length == 0) {
            return "#"
        } else {
            val c: Char = str.trim { it <= ' ' }.substring(0, 1).get(0)
            val pattern: Pattern = Pattern.compile("^[A-Za-z]+$")
            val m: Matcher = pattern.matcher(c.toString() + "")

            return if (m.matches()) c.toString().plus("").uppercase() else "#"
        }

    }
}
