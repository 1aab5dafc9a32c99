/*
 * Backend stand-in: accounts, tokens and SMS codes of the business server (see BackendServer.kt).
 * Users and enterprises come from data/tenant.json; tokens are issued, refreshed and checked here.
 */
package backend

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** A logged-in account. The token changes when a tenant or a position is chosen. */
class Session(@Volatile var token: String, val refreshToken: String, @Volatile var expires: Long, val user: JsonObject) {
    @Volatile var tenantCode: String? = null
    @Volatile var productVersionCode: String? = null
    @Volatile var positionId: String? = null

    val account: String get() = user["accountcode"].asString

    val position: JsonObject?
        get() = user.getAsJsonArray("positions").map { it.asJsonObject }
            .firstOrNull { it["positionid"].asString == positionId }
}

class Auth(private val server: BackendServer) {

    private val sessions = ConcurrentHashMap<String, Session>()
    private val byRefresh = ConcurrentHashMap<String, Session>()

    /** SMS codes issued, by mobile number (a real server would text them; here they are logged). */
    val smsCodes = ConcurrentHashMap<String, String>()

    val users: List<JsonObject> get() = server.seed.getAsJsonArray("users").map { it.asJsonObject }
    val enterprises: List<JsonObject> get() = server.seed.getAsJsonArray("enterprises").map { it.asJsonObject }

    fun user(username: String): JsonObject? = users.firstOrNull { it["username"].asString == username }
    fun userByMobile(mobile: String): JsonObject? = users.firstOrNull { it["mobile"].asString == mobile }
    fun userByAccount(account: String): JsonObject? = users.firstOrNull { it["accountcode"].asString == account }
    fun enterprise(name: String): JsonObject? = enterprises.firstOrNull { it["name"].asString.equals(name, true) }
    fun tenant(code: String?): JsonObject? = enterprises.firstOrNull { it["tenantcode"].asString == code }

    fun issue(user: JsonObject): Session {
        val s = Session(newToken(), newToken(), server.now() + TOKEN_LIFETIME, user)
        sessions[s.token] = s
        byRefresh[s.refreshToken] = s
        return s
    }

    /** Gives the session a new token (the old one stops working). */
    fun reissue(s: Session): String {
        sessions.remove(s.token)
        s.token = newToken()
        sessions[s.token] = s
        return s.token
    }

    fun check(token: String?): Session {
        if (token.isNullOrEmpty()) throw Refused(401, 401001, "未登录或token缺失")
        val s = sessions[token] ?: throw Refused(401, 401002, "token无效，请重新登录")
        if (s.expires <= server.now()) throw Refused(401, 401003, "token已过期")
        return s
    }

    /** A new token triple for the refresh token; the old refresh token is used up. */
    fun refresh(refreshToken: String?): Session {
        val old = refreshToken?.let { byRefresh.remove(it) } ?: throw Refused(401, 401004, "refreshtoken无效")
        sessions.remove(old.token)
        return issue(old.user).also {
            it.tenantCode = old.tenantCode
            it.productVersionCode = old.productVersionCode
            it.positionId = old.positionId
        }
    }

    fun end(s: Session) {
        sessions.remove(s.token)
        byRefresh.remove(s.refreshToken)
    }

    fun issueSmsCode(mobile: String): String {
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        smsCodes[mobile] = code
        println("Backend stand-in: SMS code for $mobile is $code")
        return code
    }

    fun checkSmsCode(mobile: String, code: String, useUp: Boolean) {
        if (smsCodes[mobile] != code) throw Refused(400, 400101, "验证码错误")
        if (useUp) smsCodes.remove(mobile)
    }

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    companion object {
        const val TOKEN_LIFETIME = 2 * 60 * 60 * 1000L
    }
}
