/*
 * Backend stand-in, login and configuration area (see BackendServer.kt): the multi-platform
 * config server's enterprise lookup, tenant settings, password / SMS / QR login, tenant and
 * position choice, token refresh, logout, passwords, devices, server time, storage credentials
 * and the client-version checks (business server and version server). Shapes follow servicese/multiplatconfig and servicese/loginmodule.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Serves login, tenant choice, token, password, device and version calls from handlers that the
 * init block registers on the shared server. Changed passwords, their change times, bound devices
 * per account and a published client version are kept in maps and fields of this instance, beside
 * the seed data read through auth. A password is checked against the changed value if there is
 * one, else the seed's. When encryptpwd is "1", the sent text must equal the MD5 of that password
 * with "7" appended. A login issues a session and returns its tokens with one entry per tenant,
 * whose storage and service addresses all carry server.baseUrl. Choosing a tenant or a position
 * updates the session and then reissues it. A password is reported expired once the time since its
 * last change exceeds the first tenant's validdays.
 */
class LoginRoutes(private val server: BackendServer) {

    private val auth = server.auth

    /** Passwords changed since start, by account code (the seed's stay as they are). */
    private val passwords = ConcurrentHashMap<String, String>()

    /** When those were changed (ms), by account code; before that, the user's "pwdchangetime" of the data. */
    private val changedAt = ConcurrentHashMap<String, Long>()

    /** Devices bound per account: devicecode -> {deviceinfo, sysversion, createtime, updatetime, devicetype}. */
    val devices = ConcurrentHashMap<String, MutableMap<String, JsonObject>>()

    /** A newer client a test may publish: {versionname, versioncode, url, description, forceupdate}. */
    @Volatile var publishedClient: JsonObject? = null

    init {
        server.get("multiplatconfig/env/{ent}") { multiPlatConfig(it.pathParams["ent"]!!) }
        server.post("api/auth/tenantsettings") { call ->
            val tenant = auth.tenant(call.str("tenantcode") ?: call.headers["tecode"])
                ?: throw Refused(404, 404101, "企业不存在")
            mapOf("econfig" to desEncrypt(tenant["settings"].toString()))
        }
        server.post("api/auth/login") { call ->
            val user = auth.user(call.need("username"))
            val sent = call.need("password")
            if (user == null || !passwordMatches(user, sent, call.str("encryptpwd")))
                throw Refused(400, 400201, "用户名或密码错误")
            loginReply(auth.issue(user)).apply {
                // "2": older than the tenant's validity period; the app then asks for a new one
                val expired = passwordExpired(user)
                addProperty("pwdExpireStatus", if (expired) "2" else "1")
                addProperty("pwdExpireMsg", if (expired) "您的密码已超过${validDays(user)}天未修改，请修改密码后再登录" else "")
            }
        }
        server.post("api/auth/smscode") { call ->
            val mobile = call.need("mobile")
            auth.userByMobile(mobile) ?: throw Refused(400, 400202, "手机号未注册")
            auth.issueSmsCode(mobile)
            "验证码已发送"
        }
        server.post("api/auth/smslogin") { call ->
            val mobile = call.need("mobile")
            val user = auth.userByMobile(mobile) ?: throw Refused(400, 400202, "手机号未注册")
            auth.checkSmsCode(mobile, call.need("smscode"), useUp = true)
            loginReply(auth.issue(user))
        }
        server.post("api/auth/pwd") { call ->
            val mobile = call.need("mobile")
            val user = auth.userByMobile(mobile) ?: throw Refused(400, 400202, "手机号未注册")
            val newPassword = call.str("newpassword")
            auth.checkSmsCode(mobile, call.need("smscode"), useUp = newPassword != null)
            newPassword?.let { setPassword(user["accountcode"].asString, it) }
            mapOf("pwdExpireDays" to "0")
        }
        server.post("api/auth/choosetenant") { call ->
            val s = call.session
            val tenantCode = call.need("tenantcode")
            val tenant = auth.tenant(tenantCode)
            if (tenant == null || tenantCode !in s.user.getAsJsonArray("tenants").map { it.asString })
                throw Refused(403, 403101, "无权访问该企业")
            val version = call.need("productversioncode")
            if (tenant.getAsJsonArray("products").none { it.asJsonObject["code"].asString == version })
                throw Refused(400, 400203, "产品版本不存在")
            s.tenantCode = tenantCode
            s.productVersionCode = version
            auth.reissue(s)
        }
        server.get("api/auth/refreshtoken") { call ->
            val s = auth.refresh(call.query["refreshtoken"])
            mapOf("token" to s.token, "tokenexpires" to s.expires.toString(), "refreshtoken" to s.refreshToken)
        }
        server.post("api/auth/logout") { call -> auth.end(call.session); true }
        server.post("api/auth/changepwd") { call ->
            changePassword(call)
            mapOf("changePwdSuccess" to true, "pwdExpireDays" to validDays(call.session.user).toString())
        }
        server.post("api/teapi/account/account/changepwd") { call ->
            changePassword(call)
            mapOf("pwdExpireDays" to validDays(call.session.user).toString())
        }
        server.route("GET", "api/teapi/rolepermission/account/getaccountinfo") { accountInfo(it) }
        server.post("api/teapi/rolepermission/account/getaccountinfo") { accountInfo(it) }
        server.post("api/teapi/rolepermission/accountDevice/bind") { call ->
            val s = call.session
            val code = call.need("devicecode")
            val now = server.now().toString()
            val list = devices.getOrPut(s.account) { ConcurrentHashMap() }
            val device = list[code] ?: JsonObject().apply { addProperty("createtime", now) }
            device.addProperty("deviceinfo", call.str("deviceinfo") ?: "")
            device.addProperty("sysversion", call.str("sysversion") ?: "")
            device.addProperty("devicetype", "android")
            device.addProperty("updatetime", now)
            list[code] = device
            true
        }
        server.post("api/teapi/rolepermission/accountDevice/unbind") { call ->
            devices[call.session.account]?.remove(call.need("devicecode")); true
        }
        server.post("api/teapi/rolepermission/accountDevice/registerPush") { call -> call.session; true }
        server.post("api/teapi/rolepermission/accountDevice/getDevices") { call -> deviceList(call) }
        server.post("api/teapi/rolepermission/account/getDeviceHistory") { call -> deviceList(call) }
        server.post("api/teapi/auth/qrcodelogin") { call ->
            call.session
            call.need("qrcode")
            true
        }
        server.get("api/teapi/offline/servertime") { call -> call.session; server.now() }
        server.get("api/teapi/auth/servtoken") { call ->
            val s = call.session
            // STS-style credentials for the storage clients; the expiry as UTC "yyyy-MM-dd'T'HH:mm:ss"
            val utc = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            mapOf(
                "accesskeyid" to s.account, "accesskeysecret" to md5(s.token + s.account),
                "securitytoken" to s.token, "expiration" to utc.format(java.util.Date(s.expires))
            )
        }
        server.post("api/teapi/account/clientversion/checkclientversion") { call -> call.session; publishedClient }
        // the version server of the silent upgrade (its address is set apart in the app: point it here too)
        server.post("api/publish/checkversion") { call ->
            call.need("appver")
            publishedClient?.deepCopy()?.apply { if (!has("sdk")) addProperty("sdk", "") }
        }
    }

    private fun multiPlatConfig(name: String): JsonArray {
        val ent = auth.enterprise(name) ?: return JsonArray()   // the app reads an empty list as "unknown enterprise"
        val item = JsonObject()
        item.addProperty("business", server.baseUrl)
        item.addProperty("tenantcode", ent["tenantcode"].asString)
        item.addProperty("litheform", "${server.baseUrl}/litheform")
        item.addProperty("ipaas", server.baseUrl)   // the open-API events (DataRoutes)
        item.addProperty("flyeye", """{"isEnable":false,"isEnableProbe":false,"address":"${server.baseUrl}"}""")
        return JsonArray().apply { add(item) }
    }

    private fun passwordMatches(user: JsonObject, sent: String, encryptpwd: String?): Boolean {
        val password = passwords[user["accountcode"].asString] ?: user["password"].asString
        return if (encryptpwd == "1") md5(password + 7).equals(sent, ignoreCase = true) else password == sent
    }

    private fun changePassword(call: Call) {
        val s = call.session
        val old = call.need("oldpassword")
        val new = call.need("newpassword")
        if (!passwordMatches(s.user, old, null)) throw Refused(400, 400204, "原密码错误")
        setPassword(s.account, new)
    }

    private fun setPassword(account: String, password: String) {
        passwords[account] = password
        changedAt[account] = server.now()
    }

    /** The validity period (days) of a password, from the settings of the user's first tenant. */
    private fun validDays(user: JsonObject): Int =
        auth.tenant(user.getAsJsonArray("tenants")[0].asString)!!.getAsJsonObject("settings").getAsJsonObject("password")["validdays"].asInt

    /** A user whose data gives no "pwdchangetime" (yyyy-MM-dd) and who changed nothing since start has no expiry. */
    private fun passwordExpired(user: JsonObject): Boolean {
        val changed = changedAt[user["accountcode"].asString]
            ?: user["pwdchangetime"]?.asString?.let { java.time.LocalDate.parse(it).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() }
            ?: return false
        return server.now() - changed > validDays(user) * 24 * 60 * 60 * 1000L
    }

    private fun loginReply(s: Session): JsonObject = JsonObject().apply {
        addProperty("token", s.token)
        addProperty("tokenexpires", s.expires.toString())
        addProperty("refreshtoken", s.refreshToken)
        add("tenants", JsonArray().apply {
            s.user.getAsJsonArray("tenants").mapNotNull { auth.tenant(it.asString) }.forEach { add(tenantJson(it, s)) }
        })
    }

    private fun tenantJson(tenant: JsonObject, s: Session) = JsonObject().apply {
        addProperty("code", tenant["tenantcode"].asString)
        addProperty("name", tenant["tenantname"].asString)
        addProperty("accountcode", s.account)
        add("productversionlist", tenant["products"])
        add("cloudserv", cloudServ(tenant))
    }

    /** Every endpoint and storage of the tenant points back at this server. */
    fun cloudServ(tenant: JsonObject): JsonObject = JsonObject().apply {
        val storage = tenant.getAsJsonObject("storage")
        val bucket = storage["bucket"].asString
        val store = JsonObject().apply {
            addProperty("provider", storage["provider"].asString)
            addProperty("storageendpoint", server.baseUrl)
            addProperty("storagebucket", bucket)
            addProperty("storageurl", "${server.baseUrl}/$bucket")
        }
        listOf("storage", "storage-1d", "storage-3m", "storage-1y").forEach { add(it, store) }
        listOf("bizapi", "message", "offline", "report").forEach {
            add(it, JsonObject().apply { addProperty("endpoint", server.baseUrl); addProperty("version", "1") })
        }
    }

    private fun accountInfo(call: Call): JsonObject {
        val s = call.session
        val tenant = auth.tenant(s.tenantCode) ?: throw Refused(400, 400205, "请先选择企业")
        val positions = s.user.getAsJsonArray("positions")
        val wanted = call.str("positionid").orEmpty()
        val position = when {
            wanted.isNotEmpty() -> positions.map { it.asJsonObject }.firstOrNull { it["positionid"].asString == wanted }
                ?: throw Refused(400, 400206, "岗位不存在")
            positions.size() == 1 -> positions[0].asJsonObject
            else -> null
        }
        if (position != null) {
            s.positionId = position["positionid"].asString
            auth.reissue(s)
        }
        val info = s.user.deepCopy()
        listOf("username", "password", "mobile", "tenants").forEach { info.remove(it) }
        info.addProperty("phonenumber", s.user["mobile"].asString)
        info.addProperty("tenantcode", tenant["tenantcode"].asString)
        info.addProperty("tenantname", tenant["tenantname"].asString)
        val product = tenant.getAsJsonArray("products").map { it.asJsonObject }
            .first { it["code"].asString == s.productVersionCode }
        info.addProperty("productcode", product["productcode"].asString)
        info.addProperty("productversioncode", product["code"].asString)
        info.addProperty("token", s.token)
        info.addProperty("appcode", call.str("appcode") ?: "")
        position?.entrySet()?.forEach { (k, v) -> info.add(k, v) }
        info.add("positions", JsonArray().apply {
            positions.forEach { p ->
                add(JsonObject().apply {
                    listOf("positionid", "positionname", "orgname").forEach { k -> add(k, p.asJsonObject[k]) }
                })
            }
        })
        return info
    }

    private fun deviceList(call: Call): List<JsonElement> {
        val s = call.session
        val account = call.str("accountcode") ?: s.account
        if (account != s.account) throw Refused(403, 403102, "无权查看该帐号")
        return devices[account]?.values?.toList() ?: emptyList()
    }

    companion object {
        /**
         * Key of the tenant-settings payload ("econfig"); DesUtil.decryptWithDefault in the app
         * must use the same: DES/ECB/PKCS5Padding, Base64 text.
         */
        const val DES_KEY = "quarora1"

        fun desEncrypt(text: String): String {
            val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(DES_KEY.toByteArray(), "DES"))
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
        }

        fun md5(text: String): String = MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
