/*
 * Backs a personal-info form control with a PersonalView and, on first display, runs the
 * "get_userinfo" event and refreshes the view from the returned row. When the view reports an
 * uploaded avatar, the view model keeps that AvatarInfo, runs "upload_avatar" behind a progress
 * dialog and broadcasts the new local path when the event completes. The stored avatarInfo is the
 * shared state: the outgoing row takes its photo, and the upload list is built from it.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.content.Intent

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.entity.AvatarInfo
import com.ixrenix.quarora.form.view.PersonalView
import com.ixrenix.quarora.util.ApaasUtils

class PersonalViewModel : FormControlViewModel(), PersonalView.UploadAvatarListener, SimpleValueProtocol, ComplexValueProtocol, FileTakerProtocol {
    override fun initView(context: Context): FormViewBehavior<*> {
        return PersonalView(context, this)
    }

    override fun viewWillDisplay() {
        // When isViewDisplay is already true, no event runs, so user info is requested only while
        // it is still false.
        if (isViewDisplay) {
            return
        }
        execEvent2(getEvent("get_userinfo"))
    }

    /**
     * The simple value is the current account's userInfoID, or an empty string when there is no
     * account info.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return UserInfo.accountInfo?.userInfoID ?: ""
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {

    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        // The row is the entry under setterMixture's keyName, or under an empty key when there is
        // no mixture. A map entry is used as is and a list gives its first element. An empty list
        // or a non-map value returns without a refresh, and any other entry refreshes the view
        // with a null row.
        if (!value.dataIsMap()) return
        val map = value.convertToMap() ?: return
        val data = UpdateValue(map[setterMixture?.keyName ?: ""])
        val row =
            if (data.dataIsMap()) {
                data.convertToMap()
            } else if (data.dataIsList()) {
                (data.convertToList() ?: return).run {
                    if (this.isEmpty()) return
                    this[0]
                }
            } else {
                null
            }
        behavior?.refresh(FormViewData(row))
    }

    /**
     * Returns a map with one entry under keyName. Its value is a row with userinfoid and photo,
     * each an empty string when missing.
     */
    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val map: LinkedHashMap<String, Any?> = LinkedHashMap()
        val row: LinkedHashMap<String, Any?> = LinkedHashMap()
        row["userinfoid"] = UserInfo.accountInfo?.userInfoID ?: ""
        row["photo"] = avatarInfo?.photo ?: ""
        map[getterMixture?.keyName ?: ""] = row
        return FetchedValue(map)
    }

    private var avatarInfo: AvatarInfo? = null
    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        // Without an uploaded avatar, no file is listed. Otherwise the single entry pairs the
        // avatar's time with its file name under IMAGEPATH.
        if (avatarInfo == null) return mutableListOf()
        val list: MutableList<UploadFileInfo> = ArrayList()
        list.add(UploadFileInfo(avatarInfo!!.time, PathConstant.IMAGEPATH.appendPathComponet(avatarInfo!!.fileName)))
        return list
    }

    override fun onUpload(avatarInfo: AvatarInfo) {
        this.avatarInfo = avatarInfo

        // Broadcasts the new local avatar path and closes the progress dialog
        fun notification() {
            val intent = Intent()
            intent.action = "logo_refresh"
            intent.putExtra("avatar_path", avatarInfo.localAvatarPath)
            context.sendBroadcast(intent)
            ApaasUtils.dismissProgressDialog()
        }

        ApaasUtils.showProgressDialog(context, false)
        // The completion callback runs notification, which closes the dialog opened just above.
        execEvent2(getEvent("upload_avatar"), EventCompletionCallback { notification() })
    }

    override fun clone(): Any {
        return super<FormControlViewModel>.clone()
    }

}
