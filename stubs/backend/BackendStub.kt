package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID

/**
 * Backend stand-in: a small working replacement of the bus operator's reservation server (not part
 * of the app; compiled with the tests only). It serves every ApiInterface path over HTTP on
 * 127.0.0.1 with the JDK's HttpServer and Gson, starts from seed.json and keeps its state in memory.
 * OTPs go to the log. The payment gateway is a billing service: a payment stays unpaid until a
 * test calls markPaid().
 * Areas: accounts and profile here, search/booking/tickets/wallet/payment in Booking.kt.
 */
object BackendStub {
    internal val gson = Gson()
    private var server: HttpServer? = null
    private var port = 0
    internal var base = ""
    internal lateinit var seed: JsonObject
    internal val customers = mutableListOf<JsonObject>()
    internal val tickets = mutableListOf<JsonObject>()
    internal val topUps = mutableListOf<JsonObject>()
    internal val stored = mutableListOf<JsonObject>()
    internal val pics = mutableMapOf<String, ByteArray>()
    // OTP key -> (number or e-mail, OTP)
    private val otps = mutableMapOf<String, Pair<String, String>>()
    private val lastOtps = mutableMapOf<String, String>()
    internal var counter = 0
    private val random = Random()

    private val routes: Map<String, (Req) -> Any> = accountRoutes() + bookingRoutes()

    /** Starts the server once per JVM, points the app at it and returns its base url. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        if (server == null) {
            reset()
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            port = s.address.port
            s.createContext("/") { handle(it) }
            s.start()
            server = s
            base = "http://127.0.0.1:${s.address.port}/"
            log("listening on $base")
        }
        System.setProperty("backend.url", base)
        System.setProperty("payment.url", base)
        System.setProperty("terms.url", "${base}mobile_terms?")
        return base
    }

    /** Stops listening (the server is down); start() listens again on the same port. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Reloads the seed state. */
    @Synchronized
    fun reset() {
        seed = JsonParser.parseString(BackendStub::class.java.getResource("/seed.json")!!.readText()).asJsonObject
        customers.clear()
        seed["customers"].asJsonArray.forEach { customers.add(it.asJsonObject.deepCopy()) }
        listOf(tickets, topUps, stored).forEach { it.clear() }
        // Seeded tickets: "days" from today on the seed's service.
        seed.a("tickets").objs().forEach { t ->
            tickets.add(t.deepCopy().apply { addProperty("resId", s("service") + date("yyyyMMdd", Date(System.currentTimeMillis() + d("days").toLong() * 86_400_000))) })
        }
        pics.clear(); otps.clear(); lastOtps.clear()
        counter = 0
    }

    /** The test's own call: marks the payment of an order, PNR or wallet top-up paid. */
    @Synchronized
    fun markPaid(orderOrPnr: String) = payOrder(orderOrPnr)

    /** The last OTP issued to a number (or e-mail), as written to the log. */
    @Synchronized
    fun lastOtp(number: String): String? = lastOtps[number]

    @JvmStatic
    fun main(args: Array<String>) {
        println("Backend stand-in: " + start())
        Thread.currentThread().join()
    }

    internal fun log(text: String) = println("[backend] $text")

    private fun handle(ex: HttpExchange) {
        try {
            val name = ex.requestURI.rawPath.substringAfterLast('/')
            val raw = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val query = params(ex.requestURI.rawQuery) +
                    (if (type.contains("form-urlencoded")) params(String(raw)) else emptyMap())
            val text = String(raw, Charsets.ISO_8859_1).trim()
            val body = if (text.startsWith("{")) JsonParser.parseString(String(raw)).asJsonObject else JsonObject()
            log("${ex.requestMethod} $name $query ${if (text.startsWith("{")) text else ""}")
            val route = routes[name]
            val result: Any = synchronized(this) {
                route?.invoke(Req(query, body, raw, type)) ?: err(404, "Unknown path $name")
            }
            val out = when (result) {
                is ByteArray -> result
                is String -> result.toByteArray()
                else -> gson.toJson(result).toByteArray()
            }
            ex.responseHeaders.add("Content-Type", when (result) {
                is ByteArray -> if (name.endsWith(".pdf")) "application/pdf" else "image/jpeg"
                is String -> "text/html; charset=utf-8"
                else -> "application/json; charset=utf-8"
            })
            ex.sendResponseHeaders(if (route == null) 404 else 200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        } catch (e: Exception) {
            e.printStackTrace()
            ex.sendResponseHeaders(500, -1)
        } finally {
            ex.close()
        }
    }

    private fun params(q: String?): Map<String, String> =
        q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    class Req(val q: Map<String, String>, val body: JsonObject, val raw: ByteArray, val type: String) {
        operator fun get(key: String) = q[key] ?: ""
        fun flag(key: String) = q[key].equals("true", true)
        fun user(): JsonObject = body.o("user")
        fun copy(vararg p: Pair<String, String>) = Req(q + p, body, raw, type)
    }

    // JSON helpers

    internal fun obj(vararg p: Pair<String, Any?>): JsonObject = gson.toJsonTree(mapOf(*p).filterValues { it != null }).asJsonObject
    internal fun arr(items: Iterable<Any?>): JsonArray = gson.toJsonTree(items.toList()).asJsonArray
    internal fun err(code: Int, msg: String) =
        obj("code" to code, "success" to false, "message" to msg, "body" to obj("message" to msg))
    internal fun JsonObject.s(k: String): String = get(k)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
    internal fun JsonObject.d(k: String): Double = s(k).toDoubleOrNull() ?: 0.0
    internal fun JsonObject.o(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    internal fun JsonObject.a(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
    internal fun JsonArray.objs(): List<JsonObject> = map { it.asJsonObject }
    internal fun round2(v: Double) = Math.round(v * 100) / 100.0
    internal fun date(pattern: String, d: Date = Date()): String = SimpleDateFormat(pattern, Locale.US).format(d)
    internal fun nextId(prefix: String) = prefix + (System.currentTimeMillis() % 100000 * 100 + ++counter)

    internal fun byToken(token: String?) = customers.firstOrNull { token != null && token.isNotEmpty() && it.s("authenticationToken") == token }
    internal fun byPhone(phone: String) = customers.firstOrNull { phone.isNotEmpty() && it.s("mobileNumber") == phone }
    private fun byEmail(email: String) = customers.firstOrNull { email.isNotEmpty() && it.s("email").equals(email, true) }

    // OTPs: one per key, the last one per number kept for lastOtp()

    internal fun issueOtp(number: String): String {
        val otp = String.format("%06d", random.nextInt(1000000))
        val key = UUID.randomUUID().toString().replace("-", "")
        otps[key] = number to otp
        lastOtps[number] = otp
        log("OTP for $number: $otp")
        return key
    }

    internal fun otpValid(key: String?, otp: String?, number: String? = null) =
        otps[key]?.let { it.second == otp && (number == null || it.first == number) } == true

    // Accounts and profile

    private fun customerJson(c: JsonObject) = obj(
        "authenticationToken" to c.s("authenticationToken"), "email" to c.s("email"), "mobileNumber" to c.s("mobileNumber"),
        "firstName" to c.s("firstName"), "lastName" to c.s("lastName"), "age" to null
    )

    private fun loginReply(c: JsonObject, msg: String): JsonObject {
        if (c.s("authenticationToken").isEmpty()) c.addProperty("authenticationToken", UUID.randomUUID().toString().replace("-", ""))
        return obj("code" to 200, "success" to true, "message" to msg, "body" to obj("message" to msg, "customer" to customerJson(c)))
    }

    private fun signup(r: Req): JsonObject {
        val u = r.user()
        if (u.s("email").isEmpty() || u.s("mobileNumber").isEmpty() || u.s("password").isEmpty())
            return err(422, "Email, mobile number and password are required")
        if (byEmail(u.s("email")) != null || byPhone(u.s("mobileNumber")) != null)
            return err(422, "Email or mobile number is already registered")
        if (u.s("password") != u.s("passwordConfirmation")) return err(422, "Passwords do not match")
        if (u.s("otpKey").isNotEmpty() && !otpValid(u.s("otpKey"), u.s("otp"), u.s("mobileNumber")))
            return err(422, "Invalid OTP")
        val referrer = customers.firstOrNull { r["referral_code"].isNotEmpty() && it.s("referralCode").equals(r["referral_code"], true) }
        val c = obj(
            "title" to "", "firstName" to u.s("firstName"), "lastName" to u.s("lastName"), "email" to u.s("email"),
            "mobileNumber" to u.s("mobileNumber"), "password" to u.s("password"), "dob" to u.s("dob"), "gender" to u.s("gender"),
            "balance" to 0.0, "promotionalBalance" to (if (referrer != null) seed.o("referral").d("amount") else 0.0),
            "referralCode" to (u.s("firstName").uppercase().take(4) + (100 + customers.size)), "smartMiles" to 0
        )
        customers.add(c)
        val reply = loginReply(c, "Signup successful")
        return obj("code" to 200, "success" to true, "body" to reply.o("body"))
    }

    private fun otpSent(key: String, msg: String = "OTP sent successfully") =
        obj("code" to "200", "message" to msg, "body" to obj("key" to key, "message" to msg))

    private fun personalInfo(c: JsonObject): JsonObject {
        val state = seed.a("states").objs().firstOrNull { it.s("code") == c.s("stateCode") }
        val nationality = seed.o("meta").a("nationality").objs().firstOrNull { it.s("code") == c.s("nationalityId") }
        return obj(
            "code" to 200, "title" to c.s("title"), "name" to c.s("firstName"), "lastName" to c.s("lastName"), "dob" to c.s("dob"),
            "mobileNumber" to c.s("mobileNumber"), "emergencyPhone" to c.s("emergencyPhone"), "email" to c.s("email"),
            "idCardDetails" to JsonArray(), "nationalityId" to c.s("nationalityId"), "nationality" to nationality?.s("country"),
            "stateCode" to c.s("stateCode"), "state" to state?.s("name"), "cityId" to c.s("cityId"),
            "city" to state?.a("cities")?.objs()?.firstOrNull { it.s("id") == c.s("cityId") }?.s("name"),
            "address" to c.s("address"), "profilePic" to c.s("profilePic")
        )
    }

    private fun states() = arr(seed.a("states").objs().map { obj("code" to it.s("code"), "name" to it.s("name")) })

    private fun withCustomer(r: Req, f: (JsonObject) -> Any): Any = byToken(r["auth_token"])?.let(f) ?: err(401, "Invalid authentication token")

    // Multipart: the first part's content.
    private fun firstPart(r: Req): ByteArray {
        val boundary = "--" + r.type.substringAfter("boundary=").trim('"')
        val text = String(r.raw, Charsets.ISO_8859_1)
        val start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4
        val end = text.indexOf("\r\n$boundary", start)
        return if (start < 4 || end < 0) ByteArray(0) else r.raw.copyOfRange(start, end)
    }

    private fun accountRoutes(): Map<String, (Req) -> Any> = mapOf(
        "angular_meta.json" to { _ -> obj("code" to 200, "message" to "", "result" to listOf(seed.o("meta").deepCopy().apply { addProperty("serverDate", date("yyyy-MM-dd")) })) },
        "chat_config.json" to { _ -> seed.o("chatConfig") },
        // The terms page: the seed's terms that the app also shows for pre/postpone and open tickets.
        "mobile_terms" to { _ -> "<html><body>${seed.o("meta").s("prePostTnc")}${seed.o("meta").s("openTicTnc")}</body></html>" },
        "recent_search.json" to { r -> obj("recentSearch" to (byToken(r["auth_token"])?.a("recentSearches") ?: JsonArray())) },
        "send_fcm_token.json" to { r -> stored.add(obj("fcmToken" to r["fcm_token"], "authToken" to r["auth_token"], "device" to r["android_unique_id"])); JsonObject() },
        "login.json" to { r ->
            val u = r.user()
            val c = byEmail(u.s("email")) ?: byPhone(u.s("email"))
            if (c == null || c.s("password") != u.s("password")) err(401, "Invalid email or password") else loginReply(c, "Login successful")
        },
        "signup.json" to { r -> signup(r) },
        "login_with_otp.json" to { r ->
            if (byPhone(r["mobile_number"]) == null) obj("code" to "404", "message" to "Mobile number is not registered")
            else otpSent(issueOtp(r["mobile_number"]))
        },
        "confirm_login_with_otp.json" to { r ->
            val c = byPhone(r["mobile_number"])
            if (c == null || !otpValid(r["otp_key"], r["otp"], r["mobile_number"])) err(422, "Invalid OTP") else loginReply(c, "Login successful")
        },
        "validate_phone_number.json" to { r ->
            val phone = r.body.s("phoneNumber")
            if (byPhone(phone) != null) obj("code" to 422, "body" to obj("otpKey" to "", "message" to "Mobile number is already registered"))
            else obj("code" to 200, "body" to obj("otpKey" to issueOtp(phone), "message" to "OTP sent successfully"))
        },
        "validate_otp.json" to { r -> obj("valid" to otpValid(r.body.s("key"), r.body.s("otp"))) },
        "validate_mobile_number.json" to { r ->
            val phone = r["mobile_number"]
            if (byPhone(phone) != null) obj("code" to 422, "body" to obj("message" to "Mobile number is already registered"))
            else obj("code" to 200, "body" to obj("otpKey" to issueOtp(phone), "message" to "OTP sent successfully"))
        },
        "forgot_password.json" to { r ->
            val u = r.user()
            val c = if (u.s("mobileNumber").isNotEmpty()) byPhone(u.s("mobileNumber")) else byEmail(u.s("email"))
            when {
                c == null -> obj("code" to "404", "message" to "No account found", "body" to obj("message" to "No account found"))
                u.s("mobileNumber").isNotEmpty() -> otpSent(issueOtp(u.s("mobileNumber")))
                else -> {
                    log("password reset instructions for ${c.s("email")}")
                    obj("code" to "200", "message" to "Password reset instructions sent to your email", "body" to obj("message" to "Password reset instructions sent to your email"))
                }
            }
        },
        "reset_password.json" to { r ->
            val b = r.body
            val c = byPhone(b.s("mobileNumber"))
            when {
                c == null || !otpValid(b.s("key"), b.s("newOtp"), b.s("mobileNumber")) -> obj("code" to "422", "message" to "Invalid OTP")
                b.s("newPassword").isEmpty() || b.s("newPassword") != b.s("confirmPassword") -> obj("code" to "422", "message" to "Passwords do not match")
                else -> { c.addProperty("password", b.s("newPassword")); obj("code" to "200", "message" to "Password Changed", "body" to "Password Changed") }
            }
        },
        "change_password.json" to { r ->
            withCustomer(r) { c ->
                val u = r.user()
                when {
                    c.s("password") != u.s("oldPassword") -> err(422, "Old password is incorrect")
                    u.s("password").isEmpty() || u.s("password") != u.s("passwordConfirmation") -> err(422, "Passwords do not match")
                    else -> { c.addProperty("password", u.s("password")); loginReply(c, "Password changed successfully") }
                }
            }
        },
        "personal_info.json" to { r -> withCustomer(r) { personalInfo(it) } },
        "update_personal_info.json" to { r ->
            withCustomer(r) { c ->
                val b = r.body
                mapOf("title" to "title", "name" to "firstName", "lastName" to "lastName", "dob" to "dob", "emergencyPhone" to "emergencyPhone",
                    "email" to "email", "nationalityId" to "nationalityId", "stateCode" to "stateCode", "cityId" to "cityId", "address" to "address")
                    .forEach { (from, to) -> if (b.has(from) && !b[from].isJsonNull) c.addProperty(to, b.s(from)) }
                obj("code" to 200, "message" to "Profile updated successfully")
            }
        },
        "update_phone_no.json" to { r ->
            withCustomer(r) { c ->
                val phone = r.body.s("phoneNo")
                if (byPhone(phone).let { it != null && it !== c }) obj("code" to 422, "message" to "Mobile number is already registered")
                else obj("code" to 200, "key" to issueOtp(phone), "message" to "OTP sent successfully")
            }
        },
        "verify_otp.json" to { r ->
            withCustomer(r) { c ->
                val b = r.body
                if (!otpValid(b.s("key"), b.s("otp"), b.s("phoneNo"))) obj("code" to 422, "message" to "Invalid OTP")
                else { c.addProperty("mobileNumber", b.s("phoneNo")); obj("code" to 200, "message" to "Mobile number updated successfully") }
            }
        },
        "profile_pic_update.json" to { r ->
            withCustomer(r) { c ->
                pics[c.s("authenticationToken")] = firstPart(r)
                c.addProperty("profilePic", "${base}profile_pic.jpg?auth_token=${c.s("authenticationToken")}&v=${++counter}")
                obj("code" to 200, "message" to "Profile picture updated")
            }
        },
        "profile_pic.jpg" to { r -> pics[r["auth_token"]] ?: ByteArray(0) },
        "state_list.json" to { _ -> obj("code" to 200, "states" to states()) },
        "state_list_with_gst.json" to { _ -> obj("code" to 200, "states" to states()) },
        "city_list.json" to { r ->
            val state = seed.a("states").objs().firstOrNull { it.s("code") == r["state_code"] }
            if (state == null) obj("code" to 404, "message" to "Unknown state", "city" to JsonArray())
            else obj("code" to 200, "city" to state.a("cities"))
        },
        "pin_code_details.json" to { r ->
            seed.o("pinCodes").a(r["pin_code"]).takeIf { it.size() == 2 }?.let {
                obj("code" to 200, "result" to obj("pinCode" to r["pin_code"], "state" to it[0].asString, "city" to it[1].asString))
            } ?: obj("code" to 404, "message" to "Invalid pin code")
        },
        "refer_and_earn.json" to { r ->
            val c = byToken(r["auth_token"])
            val ref = seed.o("referral")
            if (c == null) obj("status" to false, "data" to obj("message" to "Invalid authentication token"))
            else obj("status" to true, "data" to obj("referral_amount" to ref.s("amount"), "referral_code" to c.s("referralCode"),
                "terms_and_conditions" to ref.s("terms"), "social_networking_sites" to ref.s("sites").replace("{code}", c.s("referralCode")), "how_it_works" to ref.s("how"), "message" to ""))
        },
    )
}
