// Stand-in for the outside servers (auth, api, me, media, feedback, credits), for the tests and the
// start command. One HTTPS server on 127.0.0.1:443 answers for every host in stubs/hosts with one
// router. Its state comes from stubs/data.json and lives in memory only; data.json is never written.
// Key pair: target/stubs/server.p12, made by stubs/make-cert.sh (run from here when it is missing).
package ev.mana.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Security
import java.util.Base64
import java.util.concurrent.Executors
import java.util.function.Function
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

/**
 * Entry points for tests. Under Robolectric this object may be loaded again by a sandbox class
 * loader, so the live server is kept in System.getProperties() as a JDK-typed command channel
 * (String -> String?); every member below talks to that one server, whichever loader started it.
 * Every member starts the server first if it isn't running yet.
 */
object StubBackend {
    private const val KEY = "ev.mana.stubs.live"
    const val PORT = 443
    const val DEFAULT_ACCESS_TTL_SECONDS = 900L

    /** Starts the server once per JVM; later calls (from any class loader) reuse it. */
    @JvmStatic fun start() { live() }

    /** Restores users, items and passwords from data.json; drops all tokens (access tokens too,
     *  by a new signing key), the reset outbox, received feedback, refuseFeedback and a changed
     *  [accessTtlSeconds]. */
    @JvmStatic fun reset() { live().apply("reset") }

    /** The last password-reset token sent to [email] by forgot-password, or null. */
    @JvmStatic fun resetTokenFor(email: String): String? = live().apply("resetToken $email")

    /** Every accepted feedback post: the posted fields plus id, authenticated, userId. */
    @JvmStatic fun feedbackReceived(): List<JsonObject> =
        Json.parseToJsonElement(live().apply("feedback")!!).jsonArray.map { it.jsonObject }

    /** While true, POST /api/feedback answers 503 (until refuseFeedback(false) or reset()). */
    @JvmStatic fun refuseFeedback(refuse: Boolean) { live().apply("refuse $refuse") }

    /** Lifetime of new access tokens (default 900 s). May be lowered, even below zero. */
    @JvmStatic var accessTtlSeconds: Long
        get() = live().apply("ttl")!!.toLong()
        set(value) { live().apply("ttl $value") }

    private fun live(): Function<String, String?> = synchronized(System.getProperties()) {
        @Suppress("UNCHECKED_CAST")
        System.getProperties()[KEY] as? Function<String, String?> ?: run {
            val backend = Backend()
            backend.listen()
            Function<String, String?> { backend.command(it) }.also { System.getProperties()[KEY] = it }
        }
    }
}

private class Reply(val code: Int, val bytes: ByteArray, val type: String = "application/json; charset=utf-8")

private class Request(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val authorization: String?,
    val text: String,
) {
    val body: JsonObject? by lazy { runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull() }
    fun str(key: String): String? = (body?.get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content
    fun limit(): Int = (query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE).coerceAtLeast(0)
}

private class User(
    val id: String,
    var email: String,
    var password: String,
    val tier: String,
    val avatarMediaId: String?,
    val totpSecret: String?,
    val backupCodes: MutableSet<String>,
    val triedApps: MutableList<String>,
    val data: JsonObject,
) {
    fun list(key: String): List<JsonObject> = (data[key] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
}

private class Backend {
    private val random = SecureRandom()
    private val signKey = ByteArray(32)
    private var data = JsonObject(emptyMap())
    private val users = LinkedHashMap<String, User>() // by id
    private val refreshTokens = HashMap<String, String>() // token -> user id
    private val twoFactorTokens = HashMap<String, String>() // token -> user id
    private val resetTokens = HashMap<String, String>() // token -> user id
    private val outbox = HashMap<String, String>() // lower-case e-mail -> last reset token
    private val feedback = ArrayList<JsonObject>()
    private var refuseFeedback = false
    private var accessTtl = StubBackend.DEFAULT_ACCESS_TTL_SECONDS

    init { reset() }

    fun reset() {
        data = Json.parseToJsonElement(File("stubs/data.json").readText()).jsonObject
        random.nextBytes(signKey) // a new signing key: access tokens from before the reset stop working
        users.clear()
        for (u in data["users"]!!.jsonArray.map { it.jsonObject }) {
            users[u.s("id")!!] = User(
                u.s("id")!!, u.s("email")!!, u.s("password")!!, u.s("tier") ?: "free", u.s("avatarMediaId"),
                u.s("totpSecret"), strings(u["backupCodes"]).toMutableSet(), strings(u["triedApps"]).toMutableList(), u,
            )
        }
        listOf(refreshTokens, twoFactorTokens, resetTokens, outbox).forEach { it.clear() }
        feedback.clear()
        refuseFeedback = false
        accessTtl = StubBackend.DEFAULT_ACCESS_TTL_SECONDS
    }

    @Synchronized
    fun command(line: String): String? {
        val arg = line.substringAfter(' ', "")
        return when (line.substringBefore(' ')) {
            "reset" -> { reset(); "" }
            "resetToken" -> outbox[arg.trim().lowercase()]
            "feedback" -> JsonArray(feedback.toList()).toString()
            "refuse" -> { refuseFeedback = arg.toBoolean(); "" }
            "ttl" -> { if (arg.isNotEmpty()) accessTtl = arg.toLong(); accessTtl.toString() }
            else -> error("unknown command: $line")
        }
    }

    // ── server ───────────────────────────────────────────────────────────

    fun listen() {
        val keyFile = File("target/stubs/server.p12")
        if (!keyFile.exists() || !File("target/stubs/trust.p12").exists()) {
            val rc = ProcessBuilder("bash", "stubs/make-cert.sh").inheritIO().start().waitFor()
            check(rc == 0 && keyFile.exists()) { "stubs/make-cert.sh failed ($rc)" }
        }
        val pass = "changeit".toCharArray()
        val store = KeyStore.getInstance("PKCS12").apply { keyFile.inputStream().use { load(it, pass) } }
        // The JDK's own TLS provider, not whichever one (e.g. Conscrypt) is installed first.
        val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(store, pass) }
        val ssl = SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, arrayOf<TrustManager>(), random) }
        initJdkTls(ssl)
        val server = try {
            HttpsServer.create(InetSocketAddress("127.0.0.1", StubBackend.PORT), 64)
        } catch (e: BindException) {
            throw IllegalStateException("port ${StubBackend.PORT} is taken by another process", e)
        }
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        server.createContext("/") { handle(it) }
        // Started from a daemon thread so that the server's dispatcher thread is a daemon too.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
    }

    /**
     * Under Robolectric, Conscrypt is installed ahead of the JDK's providers, and the JDK's TLS
     * code then fails its one-time set-up (Conscrypt's "EC" parameters reject binary curves). So
     * that set-up is run here once with the providers ahead of SUN taken out for a moment.
     */
    private fun initJdkTls(ssl: SSLContext) {
        val providers = Security.getProviders()
        val ahead = providers.take(providers.indexOfFirst { it.name == "SUN" }.coerceAtLeast(0))
        ahead.forEach { Security.removeProvider(it.name) }
        try {
            ssl.createSSLEngine()
        } catch (e: LinkageError) {
            throw IllegalStateException("the JDK's TLS code failed to set up earlier in this JVM " +
                "(with Conscrypt installed first); start StubBackend before any JDK TLS use", e)
        } finally {
            ahead.forEachIndexed { i, p -> Security.insertProviderAt(p, i + 1) }
        }
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val req = Request(
                ex.requestMethod, ex.requestURI.path.trimEnd('/'), query,
                ex.requestHeaders.getFirst("Authorization"), ex.requestBody.readBytes().toString(Charsets.UTF_8),
            )
            synchronized(this) { route(req) }
        } catch (e: Exception) {
            json(500, "error" to (e.message ?: e.toString()))
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
        ex.close()
    }

    private fun route(r: Request): Reply {
        val p = r.path
        val seg = p.split('/').drop(1)
        return when {
            r.method == "POST" && p == "/api/v1/auth/login" -> login(r)
            r.method == "POST" && p == "/api/v1/auth/refresh" -> refresh(r)
            r.method == "POST" && p == "/api/v1/auth/logout" -> authed(r) { u ->
                refreshTokens.values.removeAll { it == u.id }
                json(200, "success" to true)
            }
            r.method == "POST" && p == "/api/v1/auth/register" -> register(r)
            r.method == "POST" && p == "/api/v1/auth/forgot-password" -> forgotPassword(r)
            r.method == "POST" && p == "/api/v1/auth/reset-password" -> resetPassword(r)
            r.method == "POST" && p == "/api/v1/auth/two-factor/verify-totp" -> verifyTwoFactor(r, backup = false)
            r.method == "POST" && p == "/api/v1/auth/two-factor/verify-backup-code" -> verifyTwoFactor(r, backup = true)
            r.method == "POST" && p == "/api/v1/auth/change-email" -> authed(r) { u -> changeEmail(r, u) }
            r.method == "POST" && p == "/api/v1/auth/change-password" -> authed(r) { u -> changePassword(r, u) }
            r.method == "DELETE" && p == "/api/v1/auth/account" -> authed(r) { u -> deleteAccount(r, u) }
            r.method == "GET" && p == "/api/v1/settings" -> authed(r) { u -> json(200, "triedApps" to u.triedApps) }
            r.method == "POST" && seg.size == 5 && p.startsWith("/api/v1/settings/visited/") -> authed(r) { u ->
                if (seg[4] !in u.triedApps) u.triedApps += seg[4]
                json(200, "triedApps" to u.triedApps)
            }
            r.method == "GET" && p == "/api/v1/marketplace/explore" -> explore()
            r.method == "GET" && p == "/api/v1/marketplace/stories" ->
                json(200, "stories" to newestFirst(market("stories")).take(r.limit()))
            r.method == "GET" && p == "/api/v1/marketplace/characters" ->
                json(200, "characters" to newestFirst(market("characters")).take(r.limit()))
            r.method == "GET" && p == "/api/v1/characters" -> authed(r) { u ->
                json(200, "characters" to u.list("characters").map { it.pick("id", "name", "style", "description", "coverVariantId") })
            }
            r.method == "GET" && p == "/api/v1/stories" -> authed(r) { u ->
                json(200, "stories" to u.list("stories").map(::storyOut))
            }
            r.method == "GET" && seg.size == 4 && p.startsWith("/api/v1/stories/") -> authed(r) { u -> storyDetail(u, seg[3]) }
            r.method == "GET" && p == "/api/v1/me/images/primary/avatar" -> authed(r) { u -> json(200, "mediaId" to u.avatarMediaId) }
            r.method == "GET" && seg.size in 5..6 && seg.take(3) == listOf("api", "v1", "media") && seg[4] == "file" &&
                (seg.size == 5 || seg[5] == "thumb") -> media(seg[3], thumb = seg.size == 6)
            r.method == "POST" && p == "/api/feedback" -> postFeedback(r)
            r.method == "GET" && p == "/api/v1/credits/balance" -> authed(r) { u ->
                val amounts = u.list("transactions").map { it["amount"]!!.jsonPrimitive.longOrNull ?: 0L }
                json(200, "balance" to amounts.sum(), "totalEarned" to amounts.filter { it > 0 }.sum(),
                    "totalSpent" to -amounts.filter { it < 0 }.sum())
            }
            r.method == "GET" && p == "/api/v1/credits/transactions" -> authed(r) { u ->
                val list = newestFirst(u.list("transactions"), "createdAt").take(r.limit())
                Reply(200, JsonArray(list.map { it.pick("id", "amount", "reason", "createdAt") }).toString().toByteArray())
            }
            else -> json(404, "error" to "Nicht gefunden: ${r.method} $p")
        }
    }

    // ── auth ─────────────────────────────────────────────────────────────

    private fun login(r: Request): Reply {
        val email = r.str("email")?.trim().orEmpty()
        val password = r.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) return json(400, "error" to "E-Mail und Passwort sind erforderlich")
        val u = byEmail(email)?.takeIf { it.password == password } ?: return json(401, "error" to "E-Mail oder Passwort falsch")
        if (u.totpSecret == null) return tokens(u)
        val token = randomToken()
        twoFactorTokens[token] = u.id
        return json(200, "twoFactorRequired" to true, "twoFactorToken" to token, "twoFactorMethods" to listOf("totp", "backup_code"))
    }

    private fun refresh(r: Request): Reply {
        val token = r.str("refreshToken") ?: return json(400, "error" to "refreshToken fehlt")
        val u = refreshTokens.remove(token)?.let { users[it] } ?: return json(401, "error" to "Refresh-Token ungültig")
        return tokens(u)
    }

    private fun register(r: Request): Reply {
        val email = r.str("email")?.trim().orEmpty()
        val password = r.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty() || '@' !in email) return json(400, "error" to "E-Mail und Passwort sind erforderlich")
        if (byEmail(email) != null) return json(409, "error" to "E-Mail ist schon registriert")
        val id = "u-" + randomToken().take(12)
        val name = r.str("name")?.let { JsonPrimitive(it) } ?: JsonNull
        users[id] = User(id, email, password, "free", null, null, mutableSetOf(), mutableListOf(), JsonObject(mapOf("name" to name)))
        return tokens(users.getValue(id), 201)
    }

    private fun forgotPassword(r: Request): Reply {
        val email = r.str("email")?.trim().orEmpty()
        if (email.isEmpty()) return json(400, "error" to "E-Mail fehlt")
        byEmail(email)?.let { u ->
            val token = randomToken()
            resetTokens[token] = u.id
            outbox[email.lowercase()] = token
        }
        return json(200, "success" to true)
    }

    private fun resetPassword(r: Request): Reply {
        val token = r.str("token").orEmpty()
        val password = r.str("newPassword").orEmpty()
        if (token.isEmpty() || password.isEmpty()) return json(400, "error" to "Token und neues Passwort sind erforderlich")
        val u = resetTokens.remove(token)?.let { users[it] } ?: return json(400, "error" to "Token ungültig oder verbraucht")
        u.password = password
        return json(200, "success" to true)
    }

    private fun verifyTwoFactor(r: Request, backup: Boolean): Reply {
        val code = r.str("code")?.trim().orEmpty()
        val token = r.str("twoFactorToken").orEmpty()
        if (code.isEmpty() || token.isEmpty()) return json(400, "error" to "code und twoFactorToken sind erforderlich")
        val u = twoFactorTokens[token]?.let { users[it] } ?: return json(401, "error" to "2FA-Anfrage ungültig")
        val ok = if (backup) u.backupCodes.remove(code) else {
            val step = System.currentTimeMillis() / 1000 / 30
            (-1..1).any { totp(u.totpSecret!!, step + it) == code }
        }
        if (!ok) return json(401, "error" to "Code falsch")
        twoFactorTokens.remove(token)
        val access = accessToken(u)
        return json(200, "success" to true, "accessToken" to access, "refreshToken" to newRefreshToken(u))
    }

    private fun changeEmail(r: Request, u: User): Reply {
        val email = r.str("newEmail")?.trim().orEmpty()
        if ('@' !in email) return json(400, "error" to "Ungültige E-Mail")
        if (byEmail(email)?.let { it !== u } == true) return json(409, "error" to "E-Mail ist schon vergeben")
        u.email = email
        return json(200, "success" to true, "email" to email)
    }

    private fun changePassword(r: Request, u: User): Reply {
        val current = r.str("currentPassword") ?: return json(400, "error" to "currentPassword fehlt")
        val new = r.str("newPassword") ?: return json(400, "error" to "newPassword fehlt")
        if (current != u.password) return json(401, "error" to "Aktuelles Passwort falsch")
        if (new.length < 8) return json(400, "error" to "Neues Passwort braucht mindestens 8 Zeichen")
        u.password = new
        return json(200, "success" to true)
    }

    private fun deleteAccount(r: Request, u: User): Reply {
        if (r.str("password") != u.password) return json(401, "error" to "Passwort falsch")
        users.remove(u.id)
        listOf(refreshTokens, twoFactorTokens, resetTokens).forEach { m -> m.values.removeAll { it == u.id } }
        return json(200, "success" to true)
    }

    private fun authed(r: Request, block: (User) -> Reply): Reply =
        bearerUser(r.authorization)?.let(block) ?: json(401, "error" to "Nicht angemeldet oder Token ungültig")

    private fun byEmail(email: String): User? = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun tokens(u: User, code: Int = 200) =
        json(code, "accessToken" to accessToken(u), "refreshToken" to newRefreshToken(u))

    private fun newRefreshToken(u: User): String = randomToken().also { refreshTokens[it] = u.id }

    private fun randomToken(): String = b64(ByteArray(24).also { random.nextBytes(it) })

    // ── JWT (HS256) and TOTP (RFC 6238) ──────────────────────────────────

    private fun accessToken(u: User): String {
        val now = System.currentTimeMillis() / 1000
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = obj("sub" to u.id, "email" to u.email, "tier" to u.tier, "iat" to now, "exp" to now + accessTtl)
        val payload = b64(claims.toString().toByteArray())
        return "$header.$payload." + b64(hmac("HmacSHA256", signKey, "$header.$payload".toByteArray()))
    }

    /** The user of a valid, unexpired Bearer token, or null. */
    private fun bearerUser(authorization: String?): User? {
        val token = authorization?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim() ?: return null
        val parts = token.split('.')
        if (parts.size != 3) return null
        val claims = runCatching {
            val sig = Base64.getUrlDecoder().decode(parts[2])
            if (!MessageDigest.isEqual(sig, hmac("HmacSHA256", signKey, "${parts[0]}.${parts[1]}".toByteArray()))) return null
            Json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).toString(Charsets.UTF_8)).jsonObject
        }.getOrNull() ?: return null
        val exp = claims["exp"]?.jsonPrimitive?.longOrNull ?: return null
        if (exp <= System.currentTimeMillis() / 1000) return null
        return claims.s("sub")?.let { users[it] }
    }

    private fun totp(secret: String, step: Long): String {
        val h = hmac("HmacSHA1", base32(secret), ByteBuffer.allocate(8).putLong(step).array())
        val o = h[h.size - 1].toInt() and 0xf
        val n = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return (n % 1_000_000).toString().padStart(6, '0')
    }

    private fun base32(s: String): ByteArray {
        val out = ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in s.uppercase()) {
            val v = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c)
            if (v < 0) continue
            buffer = ((buffer shl 5) or v) and 0xffff
            bits += 5
            if (bits >= 8) { out.write((buffer shr (bits - 8)) and 0xff); bits -= 8 }
        }
        return out.toByteArray()
    }

    private fun hmac(alg: String, key: ByteArray, msg: ByteArray): ByteArray =
        Mac.getInstance(alg).run { init(SecretKeySpec(key, alg)); doFinal(msg) }

    private fun b64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    // ── comics, marketplace, media ───────────────────────────────────────

    private fun market(key: String): List<JsonObject> =
        (data["marketplace"]?.jsonObject?.get(key) as? JsonArray)?.map { it.jsonObject } ?: emptyList()

    private fun newestFirst(items: List<JsonObject>, key: String = "publishedAt") = items.sortedByDescending { it.s(key).orEmpty() }

    private fun explore(): Reply {
        fun section(items: List<JsonObject>) =
            obj("featured" to items.filter { it["isFeatured"]?.jsonPrimitive?.booleanOrNull == true }, "recent" to newestFirst(items))
        return json(200, "stories" to section(market("stories")), "characters" to section(market("characters")))
    }

    private fun storyOut(s: JsonObject) = s.pick("id", "title", "style", "description", "createdAt")

    private fun panels(s: JsonObject): List<JsonObject> =
        (s["panels"] as? JsonArray)?.map { it.jsonObject }.orEmpty().sortedBy { it["panelIndex"]?.jsonPrimitive?.longOrNull ?: 0L }

    private fun storyDetail(u: User, id: String): Reply {
        val s = u.list("stories").firstOrNull { it.s("id") == id } ?: return json(404, "error" to "Geschichte nicht gefunden")
        val panels = panels(s).map { pn ->
            obj("id" to pn["id"], "storyId" to id, "panelIndex" to pn["panelIndex"], "mediaId" to pn["mediaId"],
                "caption" to pn["caption"], "dialogue" to pn["dialogue"], "prompt" to (pn["prompt"] ?: JsonPrimitive("")))
        }
        return json(200, "story" to storyOut(s), "panels" to panels)
    }

    /** Every media id that some user, item or panel refers to. */
    private fun mediaIds(): Set<String> = buildSet {
        for (u in users.values) {
            u.avatarMediaId?.let(::add)
            u.list("characters").forEach { c -> c.s("coverVariantId")?.let(::add) }
            u.list("stories").forEach { s -> panels(s).forEach { pn -> pn.s("mediaId")?.let(::add) } }
        }
        market("stories").forEach { it.s("coverMediaId")?.let(::add) }
        market("characters").forEach { it.s("pinnedVariantId")?.let(::add) }
    }

    private fun media(id: String, thumb: Boolean): Reply {
        if (id !in mediaIds()) return json(404, "error" to "Medium nicht gefunden")
        return Reply(200, png(id, if (thumb) 64 else 256), "image/png")
    }

    /** A size x size PNG in one colour derived from [id]. */
    private fun png(id: String, size: Int): ByteArray {
        val c = CRC32().apply { update(id.toByteArray()) }.value
        val row = ByteArray(1 + 3 * size) { i -> if (i == 0) 0 else (c shr (8 * (2 - (i - 1) % 3))).toByte() }
        val pixels = ByteArrayOutputStream().also { bytes ->
            DeflaterOutputStream(bytes).use { z -> repeat(size) { z.write(row) } }
        }.toByteArray()
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        fun chunk(type: String, body: ByteArray) {
            val t = type.toByteArray(Charsets.US_ASCII)
            data.writeInt(body.size); data.write(t); data.write(body)
            data.writeInt(CRC32().apply { update(t); update(body) }.value.toInt())
        }
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        // width, height, bit depth 8, colour type 2 (RGB), compression, filter, interlace
        chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(byteArrayOf(8, 2, 0, 0, 0)).array())
        chunk("IDAT", pixels)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // ── feedback ─────────────────────────────────────────────────────────

    private fun postFeedback(r: Request): Reply {
        if (refuseFeedback) return json(503, "error" to "Feedback gerade nicht möglich")
        val body = r.body ?: return json(400, "error" to "JSON-Objekt erwartet")
        val kind = r.str("kind")
        if (kind !in setOf("wunsch", "bug", "feedback")) return json(400, "error" to "kind muss wunsch, bug oder feedback sein")
        if (r.str("appId").isNullOrBlank()) return json(400, "error" to "appId fehlt")
        if (r.str("title").isNullOrBlank()) return json(400, "error" to "Titel fehlt")
        val user = bearerUser(r.authorization)
        val id = "fb-${feedback.size + 1}"
        feedback += JsonObject(body + obj("id" to id, "authenticated" to (user != null), "userId" to user?.id))
        return json(201, "id" to id, "status" to "ok", "kind" to kind)
    }

    // ── JSON helpers ─────────────────────────────────────────────────────

    private fun json(code: Int, vararg fields: Pair<String, Any?>) = Reply(code, obj(*fields).toString().toByteArray())
}

private fun JsonObject.s(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

private fun JsonObject.pick(vararg keys: String) = JsonObject(keys.associateWith { this[it] ?: JsonNull })

private fun strings(e: JsonElement?): List<String> = (e as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList()

private fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray(v.map(::el))
    else -> JsonPrimitive(v.toString())
}

private fun obj(vararg fields: Pair<String, Any?>) = JsonObject(fields.associate { it.first to el(it.second) })
