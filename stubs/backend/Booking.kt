package backend

import backend.BackendStub.Req

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Search, seats, fares, booking, tickets, wallet and the payment gateway of the backend stand-in.

private const val PAYABLE = "paybleAmount"
private val HOLDING = setOf("Pending", "Booked", "Phone Booked")

private class Seat(val number: String, val upper: Boolean, val row: Int, val col: Int, val fare: Double)

private fun parse(pattern: String, text: String): Date? =
    try { SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(text) } catch (e: Exception) { null }

private fun ymd(text: String): String? =
    (parse("yyyy-MM-dd", text) ?: parse("dd-MM-yyyy", text))?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) }

private fun BackendStub.services() = seed.a("services").objs()
private fun BackendStub.cityName(id: String) = seed.a("cities").objs().firstOrNull { it.s("id") == id }?.s("name") ?: ""
private fun station(id: String) = id.substringAfter(':')

// A reservation is one service on one day: service id followed by yyyyMMdd.
private fun resIdOf(svc: JsonObject, date: String) = svc.get("id").asString + date.replace("-", "")

private fun BackendStub.reservation(resId: String?): Pair<JsonObject, String>? {
    val r = resId?.trim() ?: return null
    if (r.length < 9) return null
    val svc = services().firstOrNull { it.s("id") == r.dropLast(8) } ?: return null
    return ymd(r.takeLast(8).let { "${it.take(4)}-${it.substring(4, 6)}-${it.takeLast(2)}" })?.let { svc to it }
}

private fun BackendStub.departure(svc: JsonObject, date: String) = parse("yyyy-MM-dd hh:mm a", "$date ${svc.s("depTime")}")

private fun BackendStub.seatsOf(svc: JsonObject): List<Seat> = listOf("layout" to false, "upper" to true).flatMap { (key, upper) ->
    svc.a(key).flatMapIndexed { row, line ->
        line.asString.split(" ").mapIndexedNotNull { col, n ->
            if (n == "_") null else Seat(n, upper, row + 1, col + 1, if (upper && svc.has("upperFare")) svc.d("upperFare") else svc.d("fare"))
        }
    }
}

private fun BackendStub.taken(resId: String) =
    tickets.filter { it.s("resId") == resId && it.s("status") in HOLDING }.flatMap { t -> t.a("seats").objs().map { it.s("seatNumber") } }.toSet()

private fun BackendStub.rules(svc: JsonObject) =
    seed.o("policies").a(svc.s("policy")).map { it.asJsonArray }.map { it[0].asInt to it[1].asDouble }.sortedByDescending { it.first }

private fun BackendStub.policyText(svc: JsonObject) = rules(svc).map {
    obj("description" to if (it.first > 0) "${it.first} hours or more before departure: ${it.second}% cancellation charge"
    else "Less than the above before departure: ${it.second}% cancellation charge")
}

// Cancellation charge in percent now, or null once the bus has left.
private fun BackendStub.chargePercent(t: JsonObject): Double? {
    val (svc, date) = reservation(t.s("resId")) ?: return null
    val hours = (departure(svc, date)!!.time - System.currentTimeMillis()) / 3_600_000.0
    return if (hours < 0) null else rules(svc).firstOrNull { hours >= it.first }?.second ?: 100.0
}

private fun BackendStub.stages(svc: JsonObject, type: Int) =
    svc.a("stages").map { it.asJsonArray }.withIndex().filter { it.value[0].asInt == type }

// Search

private fun BackendStub.routeJson(svc: JsonObject, date: String): JsonObject {
    val resId = resIdOf(svc, date)
    val taken = taken(resId)
    val seats = seatsOf(svc)
    val fares = seats.map { it.fare }.distinct().sorted()
    fun points(type: Int) = stages(svc, type).map { obj("id" to it.index + 1, "name" to it.value[1].asString, "time" to it.value[2].asString) }
    return obj(
        "id" to svc.s("id"), "reservationId" to resId, "number" to svc.s("number"), "busType" to svc.s("busType"), "description" to "",
        "depTime" to svc.s("depTime"), "arrTime" to svc.s("arrTime"), "duration" to svc.s("duration"),
        "origin" to cityName(svc.s("origin")), "destination" to cityName(svc.s("destination")),
        "originId" to svc.s("origin"), "destinationId" to svc.s("destination"), "discountPercentage" to 0,
        "fareStr" to fares.joinToString(","), "fareString" to fares.first(), "availableSeats" to seats.count { it.number !in taken },
        "socialDistancingGuaranteed" to false, "isServiceTaxApplicable" to true, "taxStatus" to "", "isBima" to false,
        "busAmenities" to svc.a("amenities").map { obj("name" to it.asString) },
        "boardingPointDetails" to points(0), "dropOffDetails" to points(1)
    )
}

private fun BackendStub.search(r: Req): JsonObject {
    val origin = station(r["origin_id"])
    val dest = station(r["destination_id"])
    val day = ymd(r["travel_date"]) ?: return obj("code" to 422, "result" to JsonArray())
    byToken(r["auth_token"])?.let { c ->
        val recent = c.a("recentSearches").apply { removeAll { it.asJsonObject.s("originId") == origin && it.asJsonObject.s("destId") == dest } }
        recent.add(obj("originId" to origin, "destId" to dest, "originName" to cityName(origin), "destName" to cityName(dest),
            "searchTime" to date("dd-MMM-yyyy hh:mm a")))
        c.add("recentSearches", recent)
    }
    val last = System.currentTimeMillis() + (seed.o("meta").d("advanceBookingDays") + 1) * 86_400_000
    val result = services().filter { it.s("origin") == origin && it.s("destination") == dest }
        .filter { departure(it, day).let { d -> d != null && d.time > System.currentTimeMillis() && d.time < last } }
        .map { routeJson(it, day) }
    return obj("code" to 200, "result" to result)
}

private fun BackendStub.serviceDetails(r: Req): JsonObject {
    val (svc, date) = reservation(r["reservation_id"]) ?: return obj("message" to "Service not found")
    val taken = taken(resIdOf(svc, date))
    val seats = seatsOf(svc)
    val sleeper = svc.s("busType").contains("Sleeper", true)
    val seatJson = seats.map {
        obj("number" to it.number, "type" to (if (sleeper) (if (it.upper) "Upper Berth" else "Lower Berth") else "Seater"),
            "floorType" to if (it.upper) "2" else "1", "available" to (it.number !in taken), "rowId" to it.row, "colId" to it.col,
            "fare" to it.fare, "base_fare_filter" to it.fare, "isLadiesSeat" to false, "isGentsSeat" to false,
            "isHorizontal" to false, "isSocialDistancing" to false)
    }
    return obj(
        "duration" to svc.s("duration"), "origin" to cityName(svc.s("origin")), "paymentPageBanner" to "", "isSocialDistancingGuaranteed" to false,
        "stageDetails" to svc.a("stages").map { it.asJsonArray }.map {
            obj("type" to it[0].asInt, "name" to it[1].asString, "time" to it[2].asString,
                "city" to cityName(svc.s(if (it[0].asInt == 0) "origin" else "destination")))
        },
        "isGstApplicable" to true, "isServiceTaxApplicable" to true, "cancellationPolicies" to policyText(svc),
        "allFareDetails" to seats.map { it.fare }.distinct(),
        "coachDetails" to obj("noOfCols" to seats.maxOf { it.col }, "noOfRows" to seats.maxOf { it.row }, "driverPosition" to "right", "seatDetails" to seatJson)
    )
}

// Fares

private fun BackendStub.coupon(code: String?) = seed.a("coupons").objs().firstOrNull { !code.isNullOrEmpty() && it.s("code").equals(code, true) }

private fun BackendStub.legFare(resId: String?, seats: List<String>): Pair<Double, String?> {
    val (svc, date) = reservation(resId) ?: return 0.0 to "Service not found"
    if (seats.isEmpty()) return 0.0 to "Select at least one seat"
    val layout = seatsOf(svc).associateBy { it.number }
    val taken = taken(resIdOf(svc, date))
    seats.firstOrNull { it !in layout }?.let { return 0.0 to "Seat $it does not exist" }
    seats.firstOrNull { it in taken }?.let { return 0.0 to "Seat $it is already booked" }
    return seats.sumOf { layout[it]!!.fare } to null
}

private fun BackendStub.previousTicket(pnr: String?, phone: String?) = tickets.firstOrNull {
    !pnr.isNullOrEmpty() && it.s("pnr") == pnr && it.s("status") == "Booked" && (phone.isNullOrEmpty() || it.o("contact").s("mobileNumber") == phone)
}

private class Order(val resId: String?, val seats: List<String>, val retResId: String?, val retSeats: List<String>,
                    val codes: List<String>, val cash: List<String>, val prevPnr: String?, val prevPhone: String?,
                    val token: String, val wallet: Boolean, val phone: Boolean, val protect: Boolean)

private fun seatList(text: String?) = text.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

/** The fare breakup of an order (FareBreakupModel fields), or code 422 with a message. */
private fun BackendStub.price(o: Order): JsonObject {
    val (onward, e1) = legFare(o.resId, o.seats)
    val (ret, e2) = if (o.retResId.isNullOrEmpty() || o.retSeats.isEmpty()) 0.0 to null else legFare(o.retResId, o.retSeats)
    (e1 ?: e2)?.let { return err(422, it) }
    val c = byToken(o.token)
    val fare = onward + ret
    var offer = 0.0
    var cash = 0.0
    for (code in o.codes.filter { it.isNotEmpty() }) {
        val cp = coupon(code)
        when {
            cp == null || cp.s("kind") == "cash" -> return err(422, "Invalid coupon code $code")
            cp.s("applicableBookings") == "1st booking" && c != null && tickets.any { it.s("token") == c.s("authenticationToken") } ->
                return err(422, "Coupon $code is valid on the first booking only")
            else -> offer += if (cp.has("percent")) fare * cp.d("percent") / 100 else cp.d("amount")
        }
    }
    for (code in o.cash.filter { it.isNotEmpty() }) cash += coupon(code)?.takeIf { it.s("kind") == "cash" }?.d("amount") ?: return err(422, "Invalid coupon code $code")
    val prev = if (o.prevPnr.isNullOrEmpty()) 0.0 else previousTicket(o.prevPnr, o.prevPhone)?.let { seed.d("pnrDiscount") } ?: return err(422, "Invalid previous PNR")
    val tax = round2(fare * seed.d("taxPercent") / 100)
    val protect = if (o.protect && !o.phone) round2(fare * seed.o("meta").d("cancelProtectPercentage") / 100) else 0.0
    val total = round2(maxOf(0.0, fare + tax + protect - offer - cash - prev))
    return obj(
        "code" to 200, "ticketFare" to fare, "serviceTaxAmount" to tax, "ebookingDiscount" to 0.0, "cashCoupon" to round2(cash),
        "offerDiscount" to round2(offer), "previousPnrDiscount" to prev, "smartMilesDisc" to 0.0, "privilegeCardDiscount" to 0.0,
        "transactionCharges" to 0.0, "ccCharges" to 0.0, "prePostBalance" to 0.0, "cancelProtectCharge" to protect,
        "usablePromotionalBalance" to if (o.wallet && c != null) minOf(c.d("promotionalBalance"), total) else 0.0,
        "walletBalance" to if (o.wallet && c != null) c.d("balance") else 0.0,
        PAYABLE to total, "netPaybleAmountPhonebooking" to total,
        "fareBreakUpHash" to obj(PAYABLE to total, "netPaybleAmountPhonebooking" to total)
    )
}

// Wallet

private fun BackendStub.walletEntry(c: JsonObject, type: String, number: String, amount: Double) {
    val list = c.a("transactions")
    list.add(obj("paymentTransactionType" to type, "transactionNumber" to number, "amount" to round2(amount), "date" to date("yyyy-MM-dd HH:mm")))
    c.add("transactions", list)
}

// Debits the promotional balance first; false when both balances together are too small.
private fun BackendStub.debit(c: JsonObject, amount: Double, number: String): Boolean {
    if (c.d("balance") + c.d("promotionalBalance") < amount) return false
    val promo = minOf(c.d("promotionalBalance"), amount)
    c.addProperty("promotionalBalance", round2(c.d("promotionalBalance") - promo))
    c.addProperty("balance", round2(c.d("balance") - (amount - promo)))
    walletEntry(c, "Booking", number, -amount)
    return true
}

private fun BackendStub.wallet(r: Req, list: Boolean): Any {
    val c = byToken(r["auth_token"]) ?: return obj("message" to "Invalid authentication token")
    return obj("message" to "", "body" to obj("balance" to c.d("balance"), "promotonalBalance" to c.d("promotionalBalance"),
        "transactionList" to if (list) c.a("transactions").reversed() else null))
}

// Tickets

private fun BackendStub.ticketOf(pnr: String) = tickets.firstOrNull { pnr.isNotEmpty() && it.s("pnr") == pnr }

private fun BackendStub.ticketView(t: JsonObject): JsonObject {
    val (svc, date) = reservation(t.s("resId"))!!
    val seats = t.a("seats").objs().map { it.s("seatNumber") }.joinToString(",")
    val contact = t.o("contact")
    return obj(
        "ticketNumber" to t.s("pnr"), "pnrNumber" to t.s("pnr"), "ticketStatus" to t.s("status"), "travelDate" to date.split('-').reversed().joinToString("/"),
        "origin" to cityName(svc.s("origin")), "destination" to cityName(svc.s("destination")), "originId" to svc.s("origin"),
        "reservationId" to t.s("resId"), "arrTime" to svc.s("arrTime"), "busType" to svc.s("busType"), "serviceNumber" to svc.s("number"),
        "seatNumber" to seats, "seatNumbers" to seats, "totalFare" to t.d("amount"), "ticketFare" to t.d("fare"), "netAmount" to t.d("amount"),
        "refundAmount" to t.d("refund"), "cancelledFare" to t.d("charges"), "serviceTaxAmount" to t.s("tax"),
        "isEPhoneBooking" to (t.s("mode") == "phone" && t.s("status") == "Phone Booked"), "walletBooking" to (t.s("mode") == "wallet"),
        "passengerDetails" to t.a("seats").objs().ifEmpty { t.a("cancelledSeats").objs() }.map {
            obj("name" to it.s("name"), "seatNumber" to it.s("seatNumber"), "mobile" to contact.s("mobileNumber"), "email" to contact.s("email").ifEmpty { null })
        },
        "boardingDetails" to obj("depTime" to t.o("boarding").s("time"), "address" to t.o("boarding").s("name")),
        "dropOffDetails" to obj("arrTime" to t.o("dropping").s("time"), "address" to t.o("dropping").s("name"), "latitude" to t.o("dropping").s("latitude"), "longitude" to t.o("dropping").s("longitude"),
            "landmark" to t.o("dropping").s("name"))
    )
}

// The ticket or, for a round-trip number, both legs.
private fun BackendStub.ticketReply(pnr: String): JsonObject {
    val legs = tickets.filter { pnr.isNotEmpty() && it.s("roundTrip") == pnr }
    if (legs.size == 2) return ticketView(legs[0]).apply {
        addProperty("ticketNumber", pnr)
        add("onwardJourney", ticketView(legs[0]))
        add("returnJourney", ticketView(legs[1]))
    }
    return ticketOf(pnr)?.let { ticketView(it) } ?: obj("message" to "No ticket found for PNR $pnr")
}

// The GST invoice of a ticket: a one-page PDF written by hand, its text the ticket's PNR, route, date, fare and tax.
private fun BackendStub.invoicePdf(t: JsonObject): ByteArray {
    val v = ticketView(t)
    val lines = listOf("Tax invoice", "PNR: ${v.s("pnrNumber")}", "Route: ${v.s("origin")} - ${v.s("destination")}", "Travel date: ${v.s("travelDate")}",
        "Fare: ${v.s("ticketFare")}", "Tax: ${v.s("serviceTaxAmount")}", "Total: ${v.s("netAmount")}")
    val content = lines.joinToString(" Tj T*\n", "BT /F1 12 Tf 16 TL 72 740 Td\n", " Tj\nET") { "(" + it.replace(Regex("[()\\\\]")) { m -> "\\" + m.value } + ")" }
    val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length ${content.length} >>\nstream\n$content\nendstream")
    val pdf = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = pdf.length
    pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
    pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return pdf.toString().toByteArray(Charsets.ISO_8859_1)
}

private fun BackendStub.stage(svc: JsonObject, type: Int, id: String?) =
    stages(svc, type).let { list -> list.firstOrNull { (it.index + 1).toString() == id || it.value[1].asString == id } ?: list.first() }
        .let { obj("id" to it.index + 1, "name" to it.value[1].asString, "time" to it.value[2].asString,
            "latitude" to it.value.drop(3).firstOrNull()?.asString, "longitude" to it.value.drop(4).firstOrNull()?.asString) }

private fun BackendStub.newTicket(resId: String, seats: List<JsonObject>, fare: Double, amount: Double, tax: Double, r: Req, boarding: String, dropping: String,
                                  mode: String, status: String): JsonObject {
    val (svc, _) = reservation(resId)!!
    val t = obj("pnr" to nextId("TS"), "resId" to resId, "seats" to seats, "fare" to fare, "amount" to round2(amount), "tax" to round2(tax).toString(),
        "token" to (byToken(r["auth_token"])?.s("authenticationToken") ?: ""), "contact" to r.body.o("contactDetail"),
        "boarding" to stage(svc, 0, r[boarding]), "dropping" to stage(svc, 1, r[dropping]), "mode" to mode, "status" to status,
        "refund" to 0.0, "charges" to 0.0, "isFeedbackSubmitted" to false)
    tickets.add(t)
    return t
}

// What the gateway chosen by pay_gay_type (its name in paymentTypes) needs: Razorpay's order, Worldline's
// token (its txn_id is the PNR, which its answer carries back), else the payment page's form.
private fun BackendStub.gateway(ref: String, amount: Double, order: String, r: Req, contact: JsonObject): JsonObject {
    val name = seed.o("meta").s("paymentTypes").split(",").map { it.split(":") }.firstOrNull { it[0] == r["pay_gay_type"] }?.getOrNull(1)
    return when (name) {
        "Razorpay" -> obj("order_id" to order, "merchant_id" to merchantId("rzp_test_standin"), "pnr_number" to ref, "is_razorpay_payment" to "true",
            "amount" to Math.round(amount * 100).toString(), "email_id" to contact.s("email"), "phone_no" to contact.s("mobileNumber"))
        "Worldline" -> obj("is_techprocess3_payment" to true, "token" to order, "merchant_id" to merchantId("L0000STANDIN"), "consumer_id" to contact.s("mobileNumber"),
            "consumer_mobile_no" to contact.s("mobileNumber"), "consumer_email_id" to contact.s("email"), "amount" to amount.toString(),
            "payment_mode" to "all", "pnr_number" to ref, "travel_date" to date("yyyy-MM-dd"), "txn_id" to ref)
        else -> obj("pnr_number" to ref, "order_id" to order, "amount" to amount.toString(), "pay_gay_url" to "${base}payment_gateway.json")
    }
}

// The protocol's merchant id: Base64 of the gateway's key followed by Base64 of the subdomain and the server date (no dashes).
private fun BackendStub.merchantId(key: String): String {
    val b64 = { t: String -> java.util.Base64.getEncoder().encodeToString(t.toByteArray()) }
    return b64(key + b64(seed.o("meta").s("subdomain") + date("yyyyMMdd")))
}

// The gateway's page; once paid it returns to the app (status=0), for a virtual-account (v_bank)
// booking to virtual_pay_vurl with the voucher. A browser follows the refresh.
private fun BackendStub.gatewayPage(r: Req): String {
    val ref = listOf("order_id", "pnr_number", "customer_transaction_id").map { r[it] }.firstOrNull { it.isNotEmpty() } ?: ""
    val state = paidState(ref)
    val t = tickets.firstOrNull { ref.isNotEmpty() && ref in listOf(it.s("orderId"), it.s("pnr"), it.s("roundTrip")) }
    val pnr = t?.s("roundTrip")?.ifEmpty { t.s("pnr") }
    val back = when {
        state != "paid" || r["status"].isNotEmpty() || r["voucherId"].isNotEmpty() -> null
        t != null && t.s("vBank").isNotEmpty() -> "${base}virtual_pay_vurl?pnr_number=$pnr&voucherId=${t.s("orderId")}&amount=${r["amount"].ifEmpty { t.s("amount") }}"
        t != null -> "${base}payment_gateway.json?pnr_number=$pnr&status=0"
        else -> "${base}payment_gateway.json?customer_transaction_id=$ref&status=0"
    }
    val refresh = back?.let { "<meta http-equiv='refresh' content='0;url=$it'>" } ?: ""
    return "<html><head>$refresh</head><body><h3>Payment ${r["amount"]}</h3><p>Reference $ref: $state</p></body></html>"
}

private fun BackendStub.book(r: Req, round: Boolean): JsonObject {
    val b = r.body
    val phone = r.flag("is_e_phone_booking")
    // The app sends is_wallet_booking=true with a phone booking too; the phone booking is paid later.
    val wallet = r.flag("is_wallet_booking") && !phone
    // The seat numbers come with the passengers; the "seats" queries carry the counts.
    val (back, on) = b.a("seatDetails").objs().partition { it.s("roundTripSeat") == "true" }
    val o = Order(r["reservation_id"], on.map { it.s("seatNumber") }.ifEmpty { seatList(r["seats"]) }, if (round) r["return_reservation_id"] else null,
        back.map { it.s("seatNumber") }.ifEmpty { seatList(r["return_seats"]) },
        b.a("offerCouponDetails").objs().map { it.s("couponCode") } + b.o("promotionCouponDetail").s("coupon_code"),
        (b.a("cashCouponDetails").objs() + b.a("couponDetails").objs()).map { it.s("couponCode") },
        b.o("previousPnrDetail").s("pnrNumber"), b.o("contactDetail").s("mobileNumber"), r["auth_token"], wallet, phone, r.flag("is_cancel_protect"))
    if (round && (o.retResId.isNullOrEmpty() || o.retSeats.isEmpty())) return obj("code" to 422, "message" to "Select the return service")
    val p = price(o)
    if (p.s("code") != "200") return obj("code" to 422, "message" to p.s("message"))
    val total = p.d(PAYABLE)
    val c = byToken(r["auth_token"])
    if ((wallet || phone) && c == null) return obj("code" to 401, "message" to "Please log in to book this way")
    if (wallet && c!!.d("balance") + c.d("promotionalBalance") < total) return obj("code" to 443, "message" to "Insufficient wallet balance")
    val passengers = b.a("seatDetails").objs()
    fun leg(resId: String, seats: List<String>, fare: Double, boarding: String, dropping: String): JsonObject {
        val share = if (p.d("ticketFare") > 0) fare / p.d("ticketFare") else 0.0
        val seatJson = seats.map { n ->
            val pax = passengers.firstOrNull { it.s("seatNumber") == n } ?: JsonObject()
            obj("seatNumber" to n, "name" to pax.s("name"), "age" to pax.s("age"), "sex" to pax.s("sex"))
        }
        return newTicket(resId, seatJson, fare, total * share, p.d("serviceTaxAmount") * share, r, boarding, dropping,
            if (wallet) "wallet" else if (phone) "phone" else "online",
            if (wallet || total == 0.0) "Booked" else if (phone) "Phone Booked" else "Pending")
    }
    val retFare = if (round) legFare(o.retResId, o.retSeats).first else 0.0
    val legs = mutableListOf(leg(o.resId!!, o.seats, p.d("ticketFare") - retFare, "boarding_at", "drop_off"))
    if (round) legs.add(leg(o.retResId!!, o.retSeats, retFare, "return_boarding_at", "return_drop_off"))
    val ref = if (round) nextId("RT").also { n -> legs.forEach { it.addProperty("roundTrip", n) } } else legs[0].s("pnr")
    if (wallet) debit(c!!, total, ref)
    log("booked $ref seats ${o.seats + o.retSeats} total $total (${legs[0].s("status")})")
    if (!wallet && !phone && total > 0) {
        val order = nextId("ORD")
        legs.forEach { it.addProperty("orderId", order); it.addProperty("vBank", r["v_bank"]) }
        return gateway(ref, total, order, r, b.o("contactDetail"))
    }
    if (!wallet && !phone) return obj("pnr_number" to ref, "Order_Id" to ref)
    return ticketReply(ref).apply {
        add("passenger_details", get("passengerDetails"))
        addProperty("ticket_number", legs[0].s("pnr"))
        addProperty("travel_date", s("travelDate"))
        if (round) addProperty("round_trip_number", ref)
    }
}

/** Marks an unpaid order, PNR or wallet top-up paid; false when there is none. */
internal fun BackendStub.payOrder(ref: String): Boolean {
    val legs = tickets.filter { it.s("status") in setOf("Pending", "Phone Booked") && it.s("orderId").isNotEmpty() && ref in listOf(it.s("orderId"), it.s("pnr"), it.s("roundTrip")) }
    legs.forEach { it.addProperty("status", "Booked"); it.addProperty("paid", true) }
    val topUp = topUps.firstOrNull { !it.get("paid").asBoolean && ref in listOf(it.s("id"), it.s("orderId")) }
    topUp?.let { t ->
        t.addProperty("paid", true)
        byToken(t.s("token"))?.let { it.addProperty("balance", round2(it.d("balance") + t.d("amount"))); walletEntry(it, "Wallet Recharge", t.s("id"), t.d("amount")) }
    }
    log("payment $ref: ${if (legs.isNotEmpty() || topUp != null) "paid" else "nothing to pay"}")
    return legs.isNotEmpty() || topUp != null
}

private fun BackendStub.paidState(ref: String) =
    if (tickets.any { ref.isNotEmpty() && ref in listOf(it.s("pnr"), it.s("roundTrip"), it.s("orderId")) && it.s("status") == "Booked" } ||
        topUps.any { ref in listOf(it.s("id"), it.s("orderId")) && it.get("paid").asBoolean }) "paid" else "unpaid"

private fun BackendStub.confirmPhoneBooking(r: Req): JsonObject {
    val t = ticketOf(r["ticket_number"])?.takeIf { it.s("status") == "Phone Booked" } ?: return obj("message" to "No unpaid phone booking ${r["ticket_number"]}")
    if (r.flag("is_wallet_booking")) {
        val c = byToken(r["auth_token"]) ?: return obj("message" to "Please log in to pay from the wallet")
        if (!debit(c, t.d("amount"), t.s("pnr"))) return obj("message" to "Insufficient wallet balance")
        t.addProperty("status", "Booked")
        t.addProperty("paid", true)
        return ticketView(t).apply { addProperty("ticket_number", t.s("pnr")); addProperty("travel_date", s("travelDate")) }
    }
    val order = nextId("ORD")
    t.addProperty("orderId", order)
    return gateway(t.s("pnr"), t.d("amount"), order, r, t.o("contact"))
}

private fun BackendStub.cancel(r: Req): JsonObject {
    val t = ticketOf(r["ticket_number"]) ?: return obj("code" to 404, "message" to "No ticket found")
    if (t.s("status") !in setOf("Booked", "Phone Booked")) return obj("code" to 422, "message" to "Ticket is ${t.s("status")}")
    val percent = chargePercent(t) ?: return obj("code" to 422, "message" to "The bus has already left")
    val chosen = seatList(r["seat_numbers"])
    val seats = t.a("seats").objs()
    if (chosen.isEmpty() || chosen.any { n -> seats.none { it.s("seatNumber") == n } }) return obj("code" to 422, "message" to "Invalid seat numbers")
    val (svc, _) = reservation(t.s("resId"))!!
    val fares = seatsOf(svc).associate { it.number to it.fare }
    val seatFare = chosen.sumOf { fares[it] ?: 0.0 }
    val share = if (t.d("fare") > 0) t.d("amount") * seatFare / t.d("fare") else 0.0
    val paid = t.s("status") == "Booked"
    val charge = if (paid) round2(share * percent / 100) else 0.0
    val refund = if (paid) round2(share - charge) else 0.0
    val (gone, left) = seats.partition { it.s("seatNumber") in chosen }
    t.add("seats", arr(left))
    t.add("cancelledSeats", arr(t.a("cancelledSeats").objs() + gone))
    t.addProperty("fare", round2(t.d("fare") - seatFare))
    t.addProperty("amount", round2(t.d("amount") - share))
    t.addProperty("refund", round2(t.d("refund") + refund))
    t.addProperty("charges", round2(t.d("charges") + charge))
    if (left.isEmpty()) t.addProperty("status", "Cancelled")
    byToken(t.s("token"))?.takeIf { refund > 0 }?.let {
        it.addProperty("balance", round2(it.d("balance") + refund))
        walletEntry(it, "Cancellation", t.s("pnr"), refund)
    }
    log("cancelled ${t.s("pnr")} seats $chosen: refund $refund, charge $charge")
    return obj("code" to 200, "message" to "Ticket cancelled successfully", "refund_amount" to refund.toString(), "cancellation_charges" to charge.toString())
}

// Pre/postpone or open ticket: the seats are freed and the fare minus the charge stays with the ticket.
private fun BackendStub.prePost(r: Req): JsonObject {
    val t = ticketOf(r["pnr_number"]) ?: return obj("message" to "No ticket found")
    if (t.s("status") != "Booked") return obj("code" to 422, "message" to "Ticket is ${t.s("status")}")
    val percent = chargePercent(t) ?: return obj("code" to 422, "message" to "The bus has already left")
    val charge = round2(t.d("amount") * percent / 100)
    t.addProperty("charges", charge)
    t.addProperty("refund", round2(t.d("amount") - charge))
    t.addProperty("status", if (r["type"] == "open_ticket") "Open Ticket" else "Pre/Post Poned")
    return ticketView(t).apply { addProperty("message", "Ticket updated") }
}

private fun BackendStub.customerTickets(c: JsonObject) = tickets.filter {
    it.s("token") == c.s("authenticationToken") || it.o("contact").s("email").equals(c.s("email"), true)
}

private fun BackendStub.bookings(r: Req): JsonObject {
    val c = byToken(r["auth_token"]) ?: return obj("code" to 401, "body" to obj("message" to "Invalid authentication token"))
    return obj("code" to 200, "body" to obj("message" to "", "transactions" to customerTickets(c).map { t ->
        val (svc, date) = reservation(t.s("resId"))!!
        obj("pnrNumber" to t.s("pnr"), "originName" to cityName(svc.s("origin")), "destinationName" to cityName(svc.s("destination")),
            "travelDate" to date, "transactionStatus" to t.s("status"), "isFeedbackSubmitted" to t.get("isFeedbackSubmitted").asBoolean,
            "time" to t.o("boarding").s("time"), "landmark" to t.o("boarding").s("name"), "boardingPoint" to t.o("boarding").s("name"),
            "latitude" to t.o("boarding").s("latitude"), "longitude" to t.o("boarding").s("longitude"), "ePhoneBooking" to (t.s("status") == "Phone Booked"))
    }))
}

private fun BackendStub.smartMiles(r: Req): JsonObject {
    val c = byToken(r["auth_token"]) ?: return obj("totalPoints" to 0, "totalPage" to 0)
    val moved = c.a("transfers").map { it.asString }
    val earned = customerTickets(c).filter { it.s("status") == "Booked" }.map { t ->
        obj("id" to t.s("pnr"), "points" to (t.d("fare") / 100).toInt().toString(), "pnrNumber" to t.s("pnr"), "travelDate" to reservation(t.s("resId"))!!.second,
            "transactionMessage" to if (t.s("pnr") in moved) "Transferred" else "Earned on booking", "status" to "Completed",
            "transferable" to (t.s("pnr") !in moved), "expiryDate" to "")
    }
    val page = maxOf(1, r["page"].toIntOrNull() ?: 1)
    return obj("totalPoints" to (c.d("smartMiles").toInt() + earned.filter { it.get("transferable").asBoolean }.sumOf { it.s("points").toInt() }).toString(), "totalPage" to (earned.size + 9) / 10,
        "customerSmartTransactions" to if (r["page"] == "0") earned else earned.drop((page - 1) * 10).take(10))
}

private fun BackendStub.dealsFor(r: Req): JsonObject {
    reservation(r["reservation_id"]) ?: return obj("message" to "No deals for this service")
    val coupons = seed.a("coupons").objs()
    fun of(kind: String) = coupons.filter { it.s("kind") == kind }
    val routeIds = services().joinToString(",") { it.s("id") }
    return obj("message" to "", "eTicketDiscount" to obj("dealType" to null), "resIdDetails" to listOf(obj("details" to obj(
        "offerCoupon" to of("offer").map { obj("description" to it.s("description"), "couponCode" to it.s("code"), "isRoundTrip" to false) },
        "promotionCoupons" to of("promotion").map {
            obj("description" to it.s("description"), "couponCode" to it.s("code"), "skipDates" to JsonArray(), "routes" to routeIds,
                "startDate" to date("yyyy-MM-dd"), "endDate" to date("yyyy-MM-dd", Date(System.currentTimeMillis() + 365L * 86_400_000)),
                "dateType" to "travel date", "discountApplicableOn" to "mobile app", "isRoundTrip" to true, "excludeWallet" to false, "isAllTrip" to true)
        },
        "smartMiles" to JsonArray()))))
}

internal fun BackendStub.bookingRoutes(): Map<String, (Req) -> Any> = mapOf(
    "destination_pair.json" to { _ ->
        obj("code" to 200, "result" to seed.a("pairs").map { it.asJsonArray }.map {
            obj("origin" to obj("id" to it[0].asString, "name" to cityName(it[0].asString)), "destination" to obj("id" to it[1].asString, "name" to cityName(it[1].asString)))
        })
    },
    "single_destination_pair.json" to { _ -> seed.a("pairs").map { it.asJsonArray[0].asString }.distinct().map { obj("id" to it, "name" to cityName(it)) } },
    "deals.json" to { _ -> obj("promotionCoupons" to seed.a("coupons").objs().filter { it.s("kind") == "promotion" }.map { obj("applicableBookings" to it.s("applicableBookings"), "description" to it.s("description")) }) },
    "contact_us.json" to { _ -> seed.a("contacts") },
    "contact_us_sort_with_city.json" to { _ -> seed.a("contacts").objs().groupBy { it.s("city") }.map { (city, list) -> obj("cityName" to city, "isExpand" to false, "branchDetails" to list) } },
    "cancellation_policy.json" to { _ -> services().map { it.s("policy") }.distinct().flatMap { p -> policyText(services().first { it.s("policy") == p }) } },
    "available_routes.json" to { r -> search(r) },
    "available_routes_with_token.json" to { r -> search(r) },
    "service_details.json" to { r -> serviceDetails(r) },
    "service_details_bpdp.json" to { r -> serviceDetails(r) },
    "service_details_bima.json" to { r -> serviceDetails(r) },
    "deal_for_reservation.json" to { r -> dealsFor(r) },
    "validate_coupon.json" to { r ->
        coupon(r["coupon_code"])?.takeIf { it.s("kind") == "cash" }?.let {
            obj("code" to 200, "message" to "Coupon is valid", "result" to listOf(obj("code" to 200, "couponAmount" to it.d("amount"), "mobile" to r["phone"], "key" to "")))
        } ?: obj("code" to 404, "message" to "Invalid coupon code", "result" to listOf(obj("code" to 404)))
    },
    "validate_coupon_otp.json" to { r ->
        val cp = coupon(r["coupon_code"])
        if (cp == null || !otpValid(r["key"], r["otp"])) listOf(obj("code" to 422, "message" to "Invalid OTP"))
        else listOf(obj("code" to 200, "message" to "Coupon applied", "couponAmount" to cp.d("amount")))
    },
    "resend_otp_for_coupon.json" to { r -> obj("code" to 200, "message" to "OTP sent", "key" to issueOtp(r["email"])) },
    "previous_pnr.json" to { r ->
        previousTicket(r["previous_pnr_number"], r["phone_number"])?.let { obj("previous_pnr_number" to it.s("pnr"), "pnr_discount_amount" to seed.d("pnrDiscount")) }
            ?: obj("code" to 404, "message" to "No completed booking with this PNR and phone number")
    },
    "fare_breakup.json" to { r ->
        val b = r.body
        price(Order(r["reservation_id"], b.a("seatNumbers").map { it.asString }.ifEmpty { seatList(r["seats"]) }, r.q["return_reservation_id"],
            b.a("returnSeatNumbers").map { it.asString }, listOf(b.s("offerCoupon"), b.o("promoCoupon").s("couponCode")),
            b.a("couponDetails").filter { it.isJsonObject }.map { it.asJsonObject.s("couponCode") },
            b.o("previousPnrDetails").s("previousPnr"), b.o("previousPnrDetails").s("phoneNumber"), r["auth_token"],
            r.flag("is_wallet_booking"), r.flag("is_e_phone_booking"), r.flag("is_cancel_protect")))
    },
    "book_e_ticket.json" to { r -> book(r, false) },
    "round_trip_ticket.json" to { r -> book(r, true) },
    "confirm_phone_booking.json" to { r -> confirmPhoneBooking(r) },
    "package_booking.json" to { r ->
        if (r.body.s("passenger_name").isEmpty() || r.body.s("mobile_number").isEmpty()) obj("code" to 422, "message" to "Name and mobile number are required")
        else { stored.add(r.body); obj("code" to 200, "message" to "Thank you for posting your request. We will contact you soon.") }
    },
    "ticket_details.json" to { r -> ticketReply(r["pnr_number"]) },
    "check_pre_post_pone_ticket.json" to { r -> ticketReply(r["pnr_number"]) },
    "update_pre_post_type.json" to { r -> prePost(r) },
    "get_boarding_stages.json" to { r ->
        reservation(r["reservation_id"])?.let { (svc, _) ->
            obj("boardingListData" to listOf(listOf("Stage", "Stage_id", "Time")) + stages(svc, 0).map { listOf(it.value[1].asString, it.index + 1, it.value[2].asString) })
        } ?: obj("message" to "Service not found")
    },
    "update_ticket_details.json" to { r ->
        val t = ticketOf(r["pnr_number"])?.takeIf { it.s("status") in HOLDING }
        if (t == null) obj("message" to "No ticket found")
        else {
            t.add("boarding", stage(reservation(t.s("resId"))!!.first, 0, r["city_id"]))
            if (r["phone_number"].isNotEmpty()) t.add("contact", t.o("contact").apply { addProperty("mobileNumber", r["phone_number"]) })
            obj("message" to "Updated Successfully")
        }
    },
    "cancel_ticket.json" to { r -> cancel(r) },
    "bookings.json" to { r -> bookings(r) },
    "tax_invoice.json" to { r ->
        ticketOf(r["pnr_number"])?.takeIf { it.s("status") == "Booked" && reservation(it.s("resId"))!!.second == r["travel_date"] }?.let { obj("status" to 200, "pdfUrl" to "${base}tax_invoice.pdf?pnr_number=${it.s("pnr")}") }
            ?: obj("code" to 500, "message" to "No invoice for this PNR")
    },
    "tax_invoice.pdf" to { r ->
        ticketOf(r["pnr_number"])?.takeIf { it.s("status") == "Booked" }?.let { invoicePdf(it) } ?: obj("code" to 404, "message" to "No invoice for this PNR")
    },
    "feedback_queries.json" to { _ -> seed.a("feedbackQueries").mapIndexed { i, q -> obj("${i + 1}" to q.asString) } },
    "update_feedback_rating.json" to { r ->
        val t = ticketOf(r["pnr_number"])
        if (t == null) obj("message" to "No ticket found")
        else { t.add("feedback", r.body); t.addProperty("isFeedbackSubmitted", true); obj("message" to "Thank you for your feedback") }
    },
    "get_customer_balance.json" to { r -> wallet(r, false) },
    "wallet_transactions.json" to { r -> wallet(r, true) },
    "add_money.json" to { r ->
        val c = byToken(r["auth_token"])
        val amount = r["amount"].toDoubleOrNull() ?: 0.0
        if (c == null || amount <= 0) obj("code" to "400", "message" to if (c == null) "Invalid authentication token" else "Enter a valid amount")
        else {
            val t = obj("id" to nextId("CT"), "orderId" to nextId("ORD"), "amount" to amount, "token" to c.s("authenticationToken"), "paid" to false)
            topUps.add(t)
            obj("customer_transaction_id" to t.s("id"), "order_id" to t.s("orderId"), "amount" to amount.toString(), "payment_url" to "${base}payment_gateway.json")
        }
    },
    // The billing service: pages and callbacks report the state; only markPaid() pays.
    "payment_gateway.json" to { r -> gatewayPage(r) },
    "virtual_pay_vurl" to { r -> gatewayPage(r) },
    "razorpay_success.json" to { r -> paidState(r["pnr_number"]) },
    "razorpay_failure.json" to { r -> log("payment failed for ${r["pnr_number"]} order ${r["order_id"]}"); paidState(r["pnr_number"]) },
    "razorpay_web_wallet_success.json" to { r -> paidState(r["customer_transaction_id"]).let { obj("code" to if (it == "paid") 200 else 402, "message" to it) } },
    "razorpay_web_wallet_failure.json" to { r -> obj("code" to 402, "message" to paidState(r["customer_transaction_id"])) },
    "conpay_tech_process3.json" to { r -> paidState(r["pnr_number"]) },
    "conpay_tech_process3_web_wallet.json" to { r -> paidState(r["customer_transaction_id"]) },
    "smart_miles_points.json" to { r -> smartMiles(r) },
    // Without an OTP one is sent to the customer's mobile; with it the row's points are transferred.
    "smart_miles_transfer.json" to { r ->
        val c = byToken(r["auth_token"])
        val row = c?.let { smartMiles(r.copy("page" to "0")) }?.a("customerSmartTransactions")?.objs()?.firstOrNull { it.s("id") == r["id"] && it.get("transferable").asBoolean }
        when {
            c == null || row == null -> obj("code" to 422, "message" to "These points cannot be transferred")
            r["otp"].isEmpty() -> { issueOtp(c.s("mobileNumber")); obj("code" to 200, "message" to "OTP sent to your mobile number") }
            lastOtp(c.s("mobileNumber")) != r["otp"] -> obj("code" to 422, "message" to "Invalid OTP")
            else -> { c.add("transfers", arr(c.a("transfers").map { it.asString } + row.s("id"))); obj("code" to 200, "message" to "${row.s("points")} points transferred") }
        }
    },
    "write_feedback.json" to { r ->
        if (r["comments"].isBlank()) obj("code" to 422, "message" to "Please write your feedback")
        else { stored.add(obj("feedback" to r.q)); obj("code" to 200, "message" to "Thank you for your feedback") }
    },
    "travellers.json" to { r ->
        val c = byToken(r["auth_token"])
        obj("travellersList" to (if (c == null) emptyList() else customerTickets(c).flatMap { t -> t.a("seats").objs() + t.a("cancelledSeats").objs() }
            .filter { it.s("name").isNotEmpty() }.distinctBy { it.s("name") }
            .mapIndexed { i, s -> obj("id" to i + 1, "name" to s.s("name"), "email" to "", "title" to (if (s.s("sex").startsWith("F", true)) "Ms" else "Mr"), "age" to s.s("age")) }))
    },
)
