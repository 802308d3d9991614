/*
 * Stand-in for the store's server, which can't be had here: the REST API under rest/V3/storeapiV1/ that
 * unnamed.RestClient calls, the payment page that checkout hands out, and the three Google Maps web calls of the
 * address screens (place autocomplete, place details, geocode). A small HTTP server on 127.0.0.1 (JDK's
 * com.sun.net.httpserver and Gson) that keeps its state in memory, seeded from store-data.json beside this file, and
 * computes every answer from that state and the request, in the JSON shape of the app's model for the call.
 * Tests start it in-process with StoreServer.start(); a person starts it with `mvn -B -ntp compile exec:java`
 * (port 8080, or -Dexec.args=PORT) and points the app at the URLs it prints.
 */
package store

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sqrt

// ---- seed shapes (store-data.json) and state ----
class Config(var shipping_fee: Double = 1.0, var free_shipping_over: Double = 10.0, var cod_price: Double = 0.5,
             var point_value: Double = 0.01, var points_per_kd: Int = 10, var email: String = "", var phone: String = "")
class Category(var id: Int = 0, var parent_id: Int = 0, var name: String = "", var name_ar: String = "", var position: Int = 0)
class AttrOption(var option_id: String = "", var value: String = "", var value_ar: String = "", var hex_code: String? = null)
class Attribute(var id: Int = 0, var label: String = "", var label_ar: String = "", var options: List<AttrOption> = listOf())
class Variant(var id: String = "", var sku: String = "", var color: String? = null, var size: String? = null, var qty: Int = 0,
              var price: Double? = null, var special_price: Double? = null, var barcode: String = "")
class Product(var id: String = "", var sku: String = "", var type: String = "simple", var name: String = "", var name_ar: String = "",
              var brand: String = "", var price: Double = 0.0, var special_price: Double? = null, var qty: Int = 0,
              var barcode: String = "", var category_ids: List<Int> = listOf(), var created_at: String = "", var sold: Int = 0,
              var promotions: List<String> = listOf(), var description: String = "", var description_ar: String = "",
              var how_to_use: String = "", var amounts: List<String> = listOf(), var variants: List<Variant> = listOf())
class Coupon(var code: String = "", var type: String = "fixed", var amount: Double = 0.0, var min_subtotal: Double = 0.0, var active: Boolean = true)
class GiftCode(var code: String = "", var amount: Double = 0.0, var redeemed_by: String? = null, var buyer_id: String? = null,
               var recipient: String? = null, var order_id: String? = null)
class SeedLine(var product_id: String = "", var qty: Int = 1)
class Customer(var id: String = "", var email: String = "", var password: String = "", var firstname: String = "",
               var lastname: String = "", var dob: String = "", var gender: String = "", var created_at: String = "",
               var points: Int = 0, var wallet: Double = 0.0, var social_type: String = "", var token: String = "",
               var addresses: List<Map<String, String>>? = null, var wishlist: List<String>? = null, var cart: List<SeedLine>? = null)
class Seed(var config: Config = Config(), var categories: List<Category> = listOf(), var attributes: Map<String, Attribute> = mapOf(),
           var products: List<Product> = listOf(), var banners: JsonArray = JsonArray(), var dial_codes: JsonArray = JsonArray(),
           var countries: JsonArray = JsonArray(), var cms_pages: JsonArray = JsonArray(), var faq: JsonArray = JsonArray(),
           var payment_methods: JsonArray = JsonArray(), var coupons: List<Coupon> = listOf(), var gift_codes: List<GiftCode> = listOf(),
           var customers: List<Customer> = listOf())

class Address(val customerId: String, val fields: LinkedHashMap<String, String>) { val id get() = fields["address_id"] ?: "" }
class CartLine(val item_id: String, val product_id: String, val parent_id: String, var qty: Int, val gift: Map<String, String>? = null)
class WishItem(val item_id: String, val product_id: String, val added_at: String)
class Wallet(var balance: Double = 0.0, val transactions: MutableList<Map<String, String>> = mutableListOf())
class Quote(val id: String, val customerId: String, val lines: List<CartLine>, var addressId: String, val isGift: Boolean,
            var coupon: String = "", var credit: Double = 0.0, var points: Int = 0)
class Order(val order_id: String, val customer_id: String, var status: String, val created_at: String, val payment_code: String,
            val payment_title: String, val lines: List<CartLine>, val items: List<Any?>, val totals: Map<String, String>,
            val address: Map<String, String>?, val is_gift_card: Boolean, val fromCart: Boolean, val creditUsed: Double,
            val pointsUsed: Int, var otp: String = "", var telephone: String = "", var phone_code: String = "",
            var payment_details: Map<String, String>? = null, val status_history: MutableList<Map<String, String>> = mutableListOf())

class StoreServer private constructor(private val server: HttpServer) {
    val port: Int get() = server.address.port
    val host: String get() = "http://127.0.0.1:$port"
    val baseUrl: String get() = "$host/rest/V3/storeapiV1/"
    val mapsBaseUrl: String get() = host

    // ---- state, readable by tests; reset() reloads the seed ----
    lateinit var config: Config
    lateinit var categories: List<Category>
    lateinit var attributes: Map<String, Attribute>
    lateinit var products: List<Product>
    lateinit var seed: Seed
    val customers = mutableListOf<Customer>()
    val addresses = mutableListOf<Address>()
    val carts = mutableMapOf<String, MutableList<CartLine>>()
    val wishlists = mutableMapOf<String, MutableList<WishItem>>()
    val wallets = mutableMapOf<String, Wallet>()
    val quotes = mutableMapOf<String, Quote>()
    val orders = mutableListOf<Order>()
    val coupons = mutableListOf<Coupon>()
    val giftCodes = mutableListOf<GiftCode>()
    val newsletter = mutableListOf<String>()
    val passwordResets = mutableListOf<String>()
    val notifyRequests = mutableListOf<Pair<String, String>>()
    private var nextId = 1000
    private val random = Random(7)
    private var lang = "en"

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    @Synchronized
    fun reset() {
        val text = StoreServer::class.java.getResourceAsStream("store-data.json")?.bufferedReader(Charsets.UTF_8)?.readText()
            ?: File("stubs/store/store-data.json").readText(Charsets.UTF_8)
        seed = gson.fromJson(text, Seed::class.java)
        config = seed.config; categories = seed.categories; attributes = seed.attributes; products = seed.products
        listOf(customers, addresses, orders, coupons, giftCodes, newsletter, passwordResets, notifyRequests).forEach { it.clear() }
        listOf(carts, wishlists, wallets, quotes).forEach { it.clear() }
        nextId = 1000
        coupons.addAll(seed.coupons); giftCodes.addAll(seed.gift_codes)
        for (c in seed.customers) {
            customers.add(c)
            wallets[c.id] = Wallet(c.wallet)
            c.addresses?.forEach { addresses.add(Address(c.id, LinkedHashMap(it))) }
            wishlists[c.id] = (c.wishlist ?: listOf()).map { WishItem(newId(), it, c.created_at) }.toMutableList()
            carts[c.id] = (c.cart ?: listOf()).map { CartLine(newId(), it.product_id, parentOf(it.product_id), it.qty) }.toMutableList()
        }
    }

    fun stop() = server.stop(0)

    // ---- HTTP ----
    private class Reply(val code: Int, val type: String, val body: ByteArray, val location: String? = null)

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val reply = try {
            val rawPath = ex.requestURI.rawPath.replace(Regex("/+"), "/")
            val query = parseQuery(ex.requestURI.rawQuery)
            lang = if (query["lang"] == "ar") "ar" else "en"
            val text = ex.requestBody.bufferedReader(Charsets.UTF_8).readText()
            val body = if (text.isBlank()) JsonObject() else JsonParser().parse(text).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
            val api = "/rest/V3/storeapiV1/"
            when {
                rawPath.startsWith(api) -> {
                    val path = URLDecoder.decode(rawPath.removePrefix(api).trimEnd('/'), "UTF-8")
                    val out = api(ex.requestMethod, path.split("/"), query, body)
                    if (out is Reply) out else Reply(200, "application/json; charset=utf-8", gson.toJson(out).toByteArray(Charsets.UTF_8))
                }
                rawPath.startsWith("/maps/api/") -> Reply(200, "application/json; charset=utf-8",
                    gson.toJson(maps(rawPath.removePrefix("/maps/api/").trimEnd('/'), query)).toByteArray(Charsets.UTF_8))
                rawPath.startsWith("/media/") -> Reply(200, "image/png", image(rawPath))
                rawPath.startsWith("/page/") -> cmsHtml(rawPath.removePrefix("/page/"))
                else -> Reply(404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, "application/json", gson.toJson(mapOf("message" to e.toString())).toByteArray())
        }
        if (reply.location != null) ex.responseHeaders.add("Location", reply.location)
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun parseQuery(raw: String?): Map<String, String> = (raw ?: "").split("&").filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        if (i < 0) URLDecoder.decode(it, "UTF-8") to "" else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
    }

    private fun api(method: String, seg: List<String>, q: Map<String, String>, b: JsonObject): Any? {
        val s1 = seg.getOrElse(1) { "" }
        return when (seg[0]) {
            "customers" -> when (s1) {
                "login" -> login(b)
                "register" -> register(b, "")
                "socialregister" -> socialRegister(b)
                "forgotPassword" -> forgotPassword(b)
                "editProfile" -> editProfile(b)
                "emailsubscribe" -> subscribe(b)
                else -> notFound()
            }
            "home" -> home(s1, q["parent_category_id"] ?: "2")
            "category" -> category(s1)
            "dialcodes" -> ok("", "data" to seed.dial_codes.map { o -> o.asJsonObject.let { mapOf("id" to it.s("id"), "code" to it.s("code"), "dial_code" to it.s("dial_code"), "name" to tr(it, "name")) } })
            "products" -> productListing(b)
            "product" -> productDetail(s1, q["customer_id"] ?: "")
            "cmsPage" -> cms(s1)
            "configurableoption" -> configurationOption(b)
            "wishlist" -> when (s1) {
                "add" -> wishlistAdd(b)
                "remove" -> wishlistRemove(b)
                else -> wishlistReply(seg.getOrElse(2) { "" }, "")
            }
            "customer" -> addressCall(method, seg.drop(2), b)
            "cart" -> when (s1) {
                "update" -> cartUpdate(b)
                "delete" -> cartDelete(b)
                "movetowishlist" -> cartMove(b)
                else -> cartReply(s1, "")
            }
            "addtocart" -> addToCart(b)
            "notifyme" -> notifyMe(b)
            "sendOtp" -> sendOtp(b)
            "verifyOtp" -> verifyOtp(b)
            "search" -> search(b)
            "directory" -> countries()
            "checkItemStock" -> checkItemStock(b)
            "redeemcoupon" -> redeemCoupon(b)
            "applycredit" -> applyCredit(b)
            "redeempoints" -> redeemPoints(b)
            "checkout" -> checkout(b)
            "getorders" -> orderListing(b)
            "order_details" -> orderDetail(b)
            "cancelOrder" -> cancelOrder(b, false)
            "revertOrder" -> cancelOrder(b, true)
            "redeemgiftcard" -> redeemGiftCard(b)
            "giftcard" -> giftCardDetail()
            "wallet" -> walletReply(b.s("customer_id", "customerId"), "")
            "customerinfo" -> customer(s1)?.let { ok("", "data" to mapOf("balance" to it.points.toString())) } ?: fail(404, "Customer not found.")
            "faq" -> faq()
            "payment" -> payment(s1, seg.getOrElse(2) { "" })
            else -> notFound()
        }
    }

    // ---- small helpers ----
    private fun JsonObject.s(vararg names: String): String {
        for (n in names) {
            val e = get(n)
            val v = if (e == null || e.isJsonNull) "" else if (e.isJsonPrimitive) e.asString else e.toString()
            if (v.isNotEmpty()) return v
        }
        for ((_, v) in entrySet()) if (v.isJsonObject) v.asJsonObject.s(*names).let { if (it.isNotEmpty()) return it }
        return ""
    }
    private fun tr(o: JsonObject, key: String) = o.s("${key}_$lang").ifEmpty { o.s(key) }
    private fun tr(en: String, ar: String) = if (lang == "ar" && ar.isNotEmpty()) ar else en
    private fun ok(message: String, vararg extra: Pair<String, Any?>) = listOf(linkedMapOf<String, Any?>("status" to 200, "message" to message) + extra)
    private fun fail(status: Int, message: String, vararg extra: Pair<String, Any?>) = listOf(linkedMapOf<String, Any?>("status" to status, "message" to message) + extra)
    private fun notFound() = Reply(404, "application/json", "{\"message\":\"no such path\"}".toByteArray())
    private fun newId() = (++nextId).toString()
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    private fun money(v: Double) = String.format(Locale.US, "%.3f", v)
    private fun round3(v: Double) = round(v * 1000) / 1000
    private fun media(name: String) = "$host/media/$name.png"
    private fun customer(id: String) = customers.find { it.id == id && id.isNotEmpty() }
    private fun wallet(id: String) = wallets.getOrPut(id) { Wallet() }

    // A product by its id or by the id of one of its variants
    private fun product(id: String) = products.find { it.id == id || it.variants.any { v -> v.id == id } }
    private fun variant(id: String) = products.flatMap { it.variants }.find { it.id == id }
    private fun parentOf(id: String) = product(id)?.id ?: id
    private fun finalOf(price: Double, special: Double?) = if (special != null && special > 0 && special < price) special else price
    private fun priceOf(id: String): Double { val p = product(id) ?: return 0.0; val v = variant(id); return v?.price ?: p.price }
    private fun finalPriceOf(id: String): Double {
        val p = product(id) ?: return 0.0
        val v = variant(id) ?: return finalOf(p.price, p.special_price)
        return if (v.price != null) finalOf(v.price!!, v.special_price) else finalOf(p.price, p.special_price)
    }
    private fun stockOf(id: String): Int { val p = product(id) ?: return 0; return variant(id)?.qty ?: if (p.variants.isEmpty()) p.qty else p.variants.sumOf { it.qty } }
    private fun takeStock(id: String, qty: Int) { val v = variant(id); if (v != null) v.qty -= qty else product(id)?.let { if (it.type != "giftcard") it.qty -= qty } }
    // For a configurable product, the lowest final price among its variants
    private fun listPrices(p: Product): Pair<Double, Double> =
        if (p.variants.isEmpty()) p.price to finalOf(p.price, p.special_price)
        else p.variants.map { priceOf(it.id) to finalPriceOf(it.id) }.minByOrNull { it.second }!!

    private fun descendants(id: Int): List<Int> = listOf(id) + categories.filter { it.parent_id == id }.flatMap { descendants(it.id) }
    private fun catalog() = products.filter { it.type != "giftcard" }
    private fun inCategory(p: Product, id: Int) = descendants(id).let { ids -> p.category_ids.any { it in ids } }
    private fun wishItemOf(cid: String, pid: String) = wishlists[cid]?.find { it.product_id == pid }

    // The card of a product in lists (home, listing, related, search)
    private fun productItem(p: Product, cid: String): Map<String, Any?> {
        val (price, final) = listPrices(p)
        val newest = catalog().sortedByDescending { it.created_at }.take(5)
        return linkedMapOf("id" to p.id, "type" to p.type, "sku" to p.sku, "name" to tr(p.name, p.name_ar), "brand" to p.brand,
            "price" to money(price), "final_price" to money(final), "image" to media("product/${p.id}"),
            "is_salable" to (stockOf(p.id) > 0), "remaining_qty" to stockOf(p.id), "has_options" to (if (p.variants.isEmpty()) 0 else 1),
            "new" to (if (p in newest) 1 else 0), "short_description" to tr(p.description, p.description_ar),
            "wishlist_item_id" to (wishItemOf(cid, p.id)?.item_id?.toInt() ?: 0))
    }

    private fun optionOf(code: String, optionId: String?) = attributes[code]?.options?.find { it.option_id == optionId }

    // ---- customers ----
    private fun customerData(c: Customer) = linkedMapOf("token" to c.token, "id" to c.id, "group_id" to "1", "created_at" to c.created_at,
        "updated_at" to c.created_at, "email" to c.email, "firstname" to c.firstname, "lastname" to c.lastname, "store_id" to "1",
        "website_id" to "1", "prefix" to "", "dob" to c.dob, "gender" to c.gender)

    private fun newToken() = (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")

    private fun login(b: JsonObject): Any {
        val c = customers.find { it.email.equals(b.s("email").trim(), true) }
        if (c == null || c.password.isEmpty() || c.password != b.s("password")) return fail(401, "Invalid login or password.")
        c.token = newToken()
        return ok("You are signed in.", "data" to customerData(c))
    }

    // dob arrives as MM/dd/yyyy (register) or in the form the edit screen picks; it is kept as yyyy-MM-dd
    private fun dob(s: String): String {
        for (f in listOf("MM/dd/yyyy", "yyyy-MM-dd", "dd-MM-yyyy")) try {
            val fmt = SimpleDateFormat(f, Locale.US).apply { isLenient = false }
            return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fmt.parse(s.trim()))
        } catch (e: Exception) { }
        return ""
    }

    private fun register(b: JsonObject, socialType: String): Any {
        val email = b.s("email").trim()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return fail(400, "Please enter a valid email address.")
        if (customers.any { it.email.equals(email, true) }) return fail(400, "A customer with the same email address already exists.")
        if (socialType.isEmpty() && b.s("password").length < 6) return fail(400, "The password needs at least 6 characters.")
        val c = Customer(newId(), email, if (socialType.isEmpty()) b.s("password") else "", b.s("firstname", "firstName", "first_name"),
            b.s("lastname", "lastName", "last_name"), dob(b.s("dob")), b.s("gender"), now(), social_type = socialType, token = newToken())
        customers.add(c); wallets[c.id] = Wallet(); carts[c.id] = mutableListOf(); wishlists[c.id] = mutableListOf()
        return ok("Thank you for registering.", "data" to customerData(c))
    }

    // Signs up a new social account, or signs in the account that has the same email
    private fun socialRegister(b: JsonObject): Any {
        val c = customers.find { it.email.equals(b.s("email").trim(), true) }
            ?: return register(b, b.s("social_login_type", "type", "socialType", "login_type").ifEmpty { "social" })
        c.token = newToken()
        return ok("You are signed in.", "data" to customerData(c))
    }

    private fun forgotPassword(b: JsonObject): Any {
        val email = b.s("email").trim()
        if (customers.none { it.email.equals(email, true) }) return mapOf("status" to 404, "message" to "No account is registered with this email address.")
        passwordResets.add(email)
        return mapOf("status" to 200, "message" to "We have sent a link to reset your password to $email.")
    }

    private fun editProfile(b: JsonObject): Any {
        val c = customer(b.s("customer_id", "customerId")) ?: return fail(404, "Customer not found.")
        val newPassword = b.s("new_password", "newPassword")
        if (newPassword.isNotEmpty()) {
            if (c.password.isNotEmpty() && c.password != b.s("current_password", "currentPassword")) return fail(400, "The current password is incorrect.")
            if (newPassword.length < 6) return fail(400, "The password needs at least 6 characters.")
            c.password = newPassword
        }
        b.s("firstname", "firstName").let { if (it.isNotEmpty()) c.firstname = it }
        b.s("lastname", "lastName").let { if (it.isNotEmpty()) c.lastname = it }
        dob(b.s("dob")).let { if (it.isNotEmpty()) c.dob = it }
        b.s("gender").let { if (it.isNotEmpty()) c.gender = it }
        return ok("Your profile has been saved.", "data" to customerData(c))
    }

    private fun subscribe(b: JsonObject): Any {
        val email = b.s("email").trim().lowercase()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return fail(400, "Please enter a valid email address.")
        if (email in newsletter) return fail(400, "This email address is already subscribed.")
        newsletter.add(email)
        return ok("Thank you for your subscription.")
    }

    // ---- categories and home ----
    private fun level(c: Category): Int = categories.find { it.id == c.parent_id }?.let { level(it) + 1 } ?: 1
    private fun categoryJson(c: Category): Map<String, Any?> = linkedMapOf("id" to c.id, "parent_id" to c.parent_id, "name" to tr(c.name, c.name_ar),
        "is_active" to true, "position" to c.position, "level" to level(c), "product_count" to catalog().count { inCategory(it, c.id) },
        "image" to media("category/${c.id}"), "banner_image_url" to media("category/${c.id}-banner"), "thumbnail_image" to media("category/${c.id}-thumb"),
        "children_data" to categories.filter { it.parent_id == c.id }.sortedBy { it.position }.map { categoryJson(it) })

    private fun category(id: String): Any = categories.find { it.id.toString() == id }?.let { categoryJson(it) } ?: notFound()

    private fun bannerItem(o: JsonObject) = linkedMapOf("id" to o.s("id"), "name" to tr(o, "name"), "image_url" to media("banner/${o.s("id")}"),
        "target" to o.s("target"), "target_id" to o.s("target_id").replace("{host}", host))

    private fun home(cid: String, parent: String): Any {
        val top = parent.toIntOrNull() ?: 2
        val banners = seed.banners.map { it.asJsonObject }.filter { it.s("category_id") == parent || top == 2 }
        fun placed(p: String) = banners.filter { it.s("placement") == p }.map { bannerItem(it) }
        val inTop = catalog().filter { inCategory(it, top) }
        return ok("", "sliders" to placed("slider"), "middle_banner_1" to placed("middle_1"), "middle_banner_2" to placed("middle_2"),
            "featured_categories" to categories.filter { it.parent_id == top }.sortedBy { it.position }.map {
                linkedMapOf("id" to it.id.toString(), "name" to tr(it.name, it.name_ar), "image_url" to media("category/${it.id}"), "target" to "c", "target_id" to it.id.toString())
            },
            "series_banners" to placed("series"),
            "popular_products" to inTop.sortedByDescending { it.sold }.take(10).map { productItem(it, cid) },
            "new_in_store" to inTop.sortedByDescending { it.created_at }.take(10).map { productItem(it, cid) },
            "email" to config.email, "phone" to config.phone)
    }

    // ---- product listing, detail, options ----
    private fun attributeValues(p: Product, code: String): Set<String> =
        p.variants.mapNotNull { if (code == "color") it.color else it.size }.toSet()

    private fun productListing(b: JsonObject): Any {
        val cid = b.s("customerId", "customer_id")
        val categoryId = b.s("category").toIntOrNull() ?: 0
        val promotion = b.s("promotion")
        var list = catalog().filter { categoryId == 0 || categoryId == 2 || inCategory(it, categoryId) }
        if (promotion.isNotEmpty()) list = list.filter { promotion in it.promotions }
        val base = list
        // filters: {"color": "11,12"} or {"color": ["11"]}; options within one attribute are alternatives
        val selected = mutableMapOf<String, Set<String>>()
        val attrs = b.get("attributes")
        if (attrs != null && attrs.isJsonObject) for ((code, v) in attrs.asJsonObject.entrySet()) {
            val ids = (if (v.isJsonArray) v.asJsonArray.map { it.asString } else v.asString.split(",")).map { it.trim() }.filter { it.isNotEmpty() }.toSet()
            val key = attributes.entries.find { it.key == code || it.value.id.toString() == code || it.value.label.equals(code, true) }?.key ?: code
            if (ids.isNotEmpty()) selected[key] = ids
        }
        for ((code, ids) in selected) list = list.filter { p -> attributeValues(p, code).any { it in ids } }
        list = when (b.s("sort")) {
            "new" -> list.sortedByDescending { it.created_at }
            "popular" -> list.sortedByDescending { it.sold }
            "price_asc" -> list.sortedBy { listPrices(it).second }
            "price_desc" -> list.sortedByDescending { listPrices(it).second }
            "name" -> list.sortedBy { tr(it.name, it.name_ar) }
            else -> list
        }
        val count = b.s("count").toIntOrNull()?.takeIf { it > 0 } ?: 10
        val page = b.s("page").toIntOrNull()?.takeIf { it > 0 } ?: 1
        val filters = attributes.map { (code, a) ->
            linkedMapOf("name" to tr(a.label, a.label_ar), "code" to code, "attribute_code" to code, "attribute_id" to a.id.toString(),
                "options" to a.options.filter { o -> base.any { o.option_id in attributeValues(it, code) } }.map { o ->
                    linkedMapOf("attribute_name" to tr(o.value, o.value_ar), "option_id" to o.option_id, "value" to o.option_id,
                        "count" to base.count { o.option_id in attributeValues(it, code) }, "isSelected" to (selected[code]?.contains(o.option_id) == true))
                })
        }.filter { (it["options"] as List<*>).isNotEmpty() }
        val sorts = listOf("position" to ("Relevance" to "الأكثر صلة"), "new" to ("Newest" to "الأحدث"), "popular" to ("Most popular" to "الأكثر شعبية"),
            "price_asc" to ("Price: low to high" to "السعر من الأقل"), "price_desc" to ("Price: high to low" to "السعر من الأعلى"), "name" to ("Name" to "الاسم"))
            .map { (v, n) -> linkedMapOf("sort_name" to tr(n.first, n.second), "sort_value" to v, "isSelected" to (v == b.s("sort").ifEmpty { "position" })) }
        return ok(if (list.isEmpty()) "No products found." else "", "data" to list.drop((page - 1) * count).take(count).map { productItem(it, cid) },
            "product_count" to list.size, "total_page" to ceil(list.size / count.toDouble()).toInt(), "all_filter" to filters, "sorting" to sorts)
    }

    private fun configurableOptions(p: Product) = attributes.filter { (code, _) -> p.variants.any { (if (code == "color") it.color else it.size) != null } }.map { (code, a) ->
        linkedMapOf("attribute_id" to a.id, "type" to (if (code == "color") "color" else "text"), "attribute_code" to code, "label" to tr(a.label, a.label_ar),
            "attributes" to a.options.filter { o -> p.variants.any { (if (code == "color") it.color else it.size) == o.option_id } }.map { o ->
                val vs = p.variants.filter { (if (code == "color") it.color else it.size) == o.option_id }
                linkedMapOf("value" to tr(o.value, o.value_ar), "option_id" to o.option_id, "option_product_id" to vs.first().id,
                    "attribute_image_url" to "", "price" to money(finalPriceOf(vs.first().id)), "hex_code" to (o.hex_code ?: ""),
                    "images" to listOf(media("product/${vs.first().id}")), "isEnabled" to vs.any { it.qty > 0 })
            })
    }

    private fun productDetail(id: String, cid: String): Any {
        val p = product(id) ?: return fail(404, "The product does not exist.")
        val (price, final) = listPrices(p)
        val related = catalog().filter { it != p && it.category_ids.any { c -> c in p.category_ids } }
        val top = categories.find { c -> c.parent_id == 2 && inCategory(p, c.id) }?.id ?: 2
        val upsell = catalog().filter { it != p && it !in related && inCategory(it, top) }
        return ok("", "data" to linkedMapOf("id" to p.id, "sku" to p.sku, "name" to tr(p.name, p.name_ar), "attribute_set_id" to "4",
            "price" to money(price), "final_price" to money(final), "status" to "1", "type" to p.type, "brand" to p.brand,
            "image" to media("product/${p.id}"), "created_at" to p.created_at, "updated_at" to p.created_at, "is_salable" to (stockOf(p.id) > 0),
            "description" to tr(p.description, p.description_ar), "short_description" to tr(p.description, p.description_ar), "how_to_use" to p.how_to_use,
            "meta_title" to tr(p.name, p.name_ar), "meta_keyword" to "", "meta_description" to "",
            "wishlist_item_id" to (wishItemOf(cid, p.id)?.item_id ?: ""), "has_options" to (if (p.variants.isEmpty()) "0" else "1"),
            "images" to (listOf(media("product/${p.id}")) + p.variants.map { media("product/${it.id}") }),
            "remaining_qty" to stockOf(p.id), "barcode" to p.barcode, "amounts" to p.amounts,
            "related" to related.map { productItem(it, cid) }, "upsell" to upsell.take(6).map { productItem(it, cid) },
            "configurable_option" to configurableOptions(p)))
    }

    // For the chosen option, one row per variant that has it: the other attribute's option of that variant (enabled when
    // in stock), and the variant's id, sku, stock, prices and images. With one attribute the rows carry no attributes.
    private fun configurationOption(b: JsonObject): Any {
        val p = product(b.s("parent_product_id")) ?: return fail(404, "The product does not exist.")
        val code = attributes.entries.find { it.value.id.toString() == b.s("attribute_id") || it.key == b.s("attribute_id") }?.key
            ?: return fail(400, "Unknown attribute.")
        val other = attributes.keys.firstOrNull { it != code && p.variants.any { v -> (if (it == "color") v.color else v.size) != null } }
        val rows = p.variants.filter { (if (code == "color") it.color else it.size) == b.s("option_id") }.map { v ->
            val oid = if (other == "color") v.color else v.size
            val o = if (other == null) null else optionOf(other, oid)
            linkedMapOf("attribute_id" to (other?.let { attributes[it]?.id }), "type" to (if (other == "color") "color" else "text"), "attribute_code" to other,
                "attributes" to (if (o == null) listOf() else listOf(linkedMapOf("value" to tr(o.value, o.value_ar), "option_id" to o.option_id,
                    "color_code" to (o.hex_code ?: ""), "isEnabled" to (v.qty > 0)))),
                "quantity" to v.qty, "entity_id" to v.id, "sku" to v.sku, "regular_price" to money(priceOf(v.id)),
                "final_price" to money(finalPriceOf(v.id)), "image" to listOf(media("product/${v.id}")))
        }
        if (rows.isEmpty()) return fail(404, "This option is not available.")
        return ok("", "data" to rows)
    }

    private fun notifyMe(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId")
        val p = product(b.s("product_id", "productId")) ?: return fail(404, "The product does not exist.")
        if (customer(cid) == null) return fail(401, "Please sign in first.")
        if (notifyRequests.contains(cid to p.id)) return fail(400, "You have already asked to be told about this product.")
        notifyRequests.add(cid to p.id)
        return ok("We will let you know when this product is back in stock.")
    }

    // ---- wishlist ----
    private fun wishlistReply(cid: String, message: String): Any {
        if (customer(cid) == null) return fail(401, "Please sign in first.", "data" to listOf<Any>())
        return ok(message, "data" to wishlists.getOrPut(cid) { mutableListOf() }.mapNotNull { w ->
            val p = product(w.product_id) ?: return@mapNotNull null
            val item = productItem(p, cid)
            linkedMapOf("added_at" to w.added_at, "description" to "", "product_id" to p.id, "qty" to 1, "store_id" to "1", "wishlist_id" to cid,
                "wishlist_item_id" to w.item_id, "product" to (item + linkedMapOf("description" to tr(p.description, p.description_ar), "options" to listOf<Any>())))
        })
    }

    private fun wishlistAdd(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId")
        val p = product(b.s("product_id", "productId")) ?: return fail(404, "The product does not exist.", "data" to listOf<Any>())
        if (customer(cid) == null) return fail(401, "Please sign in first.", "data" to listOf<Any>())
        val list = wishlists.getOrPut(cid) { mutableListOf() }
        if (list.none { it.product_id == p.id }) list.add(WishItem(newId(), p.id, now()))
        return wishlistReply(cid, "${tr(p.name, p.name_ar)} has been added to your wishlist.")
    }

    private fun wishlistRemove(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId")
        val list = wishlists[cid] ?: return fail(401, "Please sign in first.", "data" to listOf<Any>())
        val id = b.s("wishlist_item_id", "wishlistItemId", "item_id")
        if (!list.removeAll { it.item_id == id }) return fail(404, "The item is not in your wishlist.", "data" to listOf<Any>())
        return wishlistReply(cid, "The item has been removed from your wishlist.")
    }

    // ---- cart ----
    private fun lineItem(l: CartLine): Map<String, Any?> {
        if (l.gift != null) return linkedMapOf("item_id" to l.item_id, "qty" to l.qty.toString(), "id" to l.product_id, "sku" to "giftcard", "type" to "giftcard",
            "name" to tr("Gift Card", "بطاقة هدية"), "brand" to "", "price" to l.gift["amount"], "final_price" to l.gift["amount"], "description" to "",
            "short_description" to "", "image" to media("product/${l.product_id}"), "is_salable" to true, "has_options" to 0, "remaining_qty" to 1,
            "configurable_option" to listOf<Any>(), "gift_card" to l.gift)
        val p = product(l.product_id)!!
        val v = variant(l.product_id)
        val options = listOfNotNull(v?.color?.let { "color" to it }, v?.size?.let { "size" to it }).mapNotNull { (code, oid) ->
            val o = optionOf(code, oid) ?: return@mapNotNull null
            linkedMapOf("attribute_id" to attributes[code]?.id, "attribute_code" to tr(attributes[code]!!.label, attributes[code]!!.label_ar),
                "attributes" to linkedMapOf("value" to tr(o.value, o.value_ar), "option_id" to o.option_id, "attribute_image_url" to "", "price" to money(finalPriceOf(l.product_id))))
        }
        return linkedMapOf("item_id" to l.item_id, "qty" to l.qty.toString(), "id" to l.product_id, "parent_id" to l.parent_id, "sku" to (v?.sku ?: p.sku),
            "type" to (if (v != null) "configurable" else p.type), "name" to tr(p.name, p.name_ar), "brand" to p.brand, "price" to money(priceOf(l.product_id)),
            "final_price" to money(finalPriceOf(l.product_id)), "description" to tr(p.description, p.description_ar), "short_description" to "",
            "image" to media("product/${l.product_id}"), "is_salable" to (stockOf(l.product_id) > 0), "has_options" to (if (v != null) 1 else 0),
            "remaining_qty" to stockOf(l.product_id), "configurable_option" to options)
    }

    private fun linePrice(l: CartLine) = l.gift?.get("amount")?.toDoubleOrNull() ?: finalPriceOf(l.product_id)
    private fun shipping(subtotal: Double, gift: Boolean) = if (gift || subtotal <= 0 || subtotal >= config.free_shipping_over) 0.0 else config.shipping_fee

    private fun defaultAddress(cid: String) = addresses.filter { it.customerId == cid }.let { l -> l.find { it.fields["is_default_shipping"] == "1" } ?: l.firstOrNull() }

    private fun cartReply(cid: String, message: String, status: Int = 200): Any {
        if (customer(cid) == null) return fail(401, "Please sign in first.")
        val lines = carts.getOrPut(cid) { mutableListOf() }
        val sub = round3(lines.sumOf { linePrice(it) * it.qty })
        val ship = shipping(sub, false)
        val addr = addresses.filter { it.customerId == cid }.sortedByDescending { it.fields["is_default_shipping"] }.map { it.fields }
        return listOf(linkedMapOf("status" to status, "message" to message, "items" to lines.map { lineItem(it) },
            "totals" to linkedMapOf("total" to money(sub + ship), "sub_total" to money(sub), "subtotal_with_discount" to sub, "shipping_amount" to money(ship), "tax" to money(0.0)),
            "shipping_address" to addr, "billing_address" to addr))
    }

    private fun split(s: String) = s.split(",").map { it.trim() }.filter { it.isNotEmpty() }

    private fun addToCart(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId", "userId")
        if (customer(cid) == null) return fail(401, "Please sign in first.")
        val ids = split(b.s("product_id", "productId", "entity_id"))
        val qtys = split(b.s("qty", "quantity")).map { it.toIntOrNull() ?: 1 }
        // the gift card's details come as a JSON string {amount, email, from, message, to}
        val giftText = b.s("gift_card_details", "gift_card_options", "gift_card", "options", "extra", "custom_options", "giftData")
        if (giftText.trim().startsWith("{")) {
            val g = JsonParser().parse(giftText).asJsonObject
            val p = product(ids.firstOrNull() ?: "") ?: return fail(404, "The product does not exist.")
            val amount = g.s("amount").toDoubleOrNull()
            if (p.type != "giftcard" || amount == null || p.amounts.none { it.toDoubleOrNull() == amount }) return fail(400, "Please choose a gift card amount.")
            val gift = linkedMapOf("amount" to money(amount)) + g.entrySet().filter { it.key != "amount" }.associate { it.key to it.value.asString }
            val q = Quote(newId(), cid, listOf(CartLine(newId(), p.id, p.id, 1, gift)), "", true)
            quotes[q.id] = q
            return ok("", "data" to quoteData(q))
        }
        if (ids.isEmpty()) return fail(400, "No product was given.")
        val lines = carts.getOrPut(cid) { mutableListOf() }
        val wanted = ids.mapIndexed { i, id -> id to (qtys.getOrNull(i) ?: 1) }
        for ((id, qty) in wanted) {
            val p = product(id) ?: return fail(404, "The product does not exist.")
            if (p.variants.isNotEmpty() && p.id == id) return fail(400, "Please choose the product's options.")
            val inCart = lines.find { it.product_id == id }?.qty ?: 0
            if (qty < 1 || inCart + qty > stockOf(id)) return fail(400, "The requested qty of ${tr(p.name, p.name_ar)} is not available.")
        }
        for ((id, qty) in wanted) lines.find { it.product_id == id }?.let { it.qty += qty } ?: lines.add(CartLine(newId(), id, parentOf(id), qty))
        val sub = round3(lines.sumOf { linePrice(it) * it.qty })
        val ship = shipping(sub, false)
        return ok("The product has been added to your cart.", "items_count" to lines.size,
            "totals" to linkedMapOf("total" to round3(sub + ship), "sub_total" to sub, "subtotal_with_discount" to sub, "shipping_amount" to ship, "tax" to money(0.0)))
    }

    private fun cartUpdate(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId")
        val lines = carts[cid] ?: return fail(401, "Please sign in first.")
        val id = b.s("product_id", "item_id", "cart_item_id")
        val l = lines.find { it.item_id == id } ?: lines.find { it.product_id == id } ?: return cartReply(cid, "The item is not in your cart.", 404)
        val qty = b.s("qty").toIntOrNull() ?: return cartReply(cid, "Please enter a valid quantity.", 400)
        if (qty <= 0) lines.remove(l)
        else if (qty > stockOf(l.product_id)) return cartReply(cid, "The requested qty is not available.", 400)
        else l.qty = qty
        return cartReply(cid, "Your cart has been updated.")
    }

    private fun cartDelete(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId")
        val lines = carts[cid] ?: return fail(401, "Please sign in first.")
        if (!lines.removeAll { it.item_id == b.s("cart_item_id", "item_id") }) return cartReply(cid, "The item is not in your cart.", 404)
        return cartReply(cid, "The item has been removed from your cart.")
    }

    private fun cartMove(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId")
        val lines = carts[cid] ?: return fail(401, "Please sign in first.", "data" to listOf<Any>())
        val l = lines.find { it.item_id == b.s("cart_item_id", "item_id") } ?: return fail(404, "The item is not in your cart.", "data" to listOf<Any>())
        lines.remove(l)
        val list = wishlists.getOrPut(cid) { mutableListOf() }
        if (list.none { it.product_id == l.parent_id }) list.add(WishItem(newId(), l.parent_id, now()))
        return wishlistReply(cid, "The item has been moved to your wishlist.")
    }

    // ---- addresses ----
    private fun regions(): List<JsonObject> = seed.countries.map { it.asJsonObject }.find { it.s("id") == "KW" }!!.getAsJsonArray("regions").map { it.asJsonObject }

    private fun addressFrom(b: JsonObject, cid: String, id: String): LinkedHashMap<String, String> {
        val regionKey = b.s("region_code", "governorate_code", "governorate_id", "region_id", "regionId").ifEmpty { b.s("region", "governorate") }
        val region = regions().find { r -> listOf(r.s("id"), r.s("code"), r.s("name"), r.s("name_ar")).any { it.equals(regionKey, true) } }
            ?: regions().find { r -> listOf(r.s("name"), r.s("name_ar")).contains(b.s("region", "governorate")) }
        val cityName = b.s("city", "area")
        val city = region?.getAsJsonArray("cities")?.map { it.asJsonObject }?.find { c -> c.s("name") == cityName || c.s("name_ar") == cityName || c.s("id") == cityName }
        val country = seed.countries.map { it.asJsonObject }.find { it.s("id") == b.s("country_id", "countryId").ifEmpty { "KW" } }
        return linkedMapOf("address_id" to id, "address_type" to b.s("address_type", "type", "addressType").ifEmpty { "Home" },
            "firstname" to b.s("firstname", "firstName", "first_name"), "lastname" to b.s("lastname", "lastName", "last_name"),
            "country_id" to (country?.s("id") ?: "KW"), "country" to (country?.let { tr(it, "name") } ?: "Kuwait"),
            "region_id" to (region?.s("id") ?: ""), "region" to (region?.let { tr(it, "name") } ?: b.s("region", "governorate")),
            "city_id" to (city?.s("id") ?: ""), "city" to (city?.let { tr(it, "name") } ?: cityName),
            "street" to b.s("street", "url", "street_name"), "address_line_1" to "", "address_line_2" to "",
            "telephone" to b.s("telephone", "phone", "mobile"), "postcode" to b.s("postcode"),
            "floor_number" to b.s("floor_number", "floor"), "apartment_number" to b.s("apartment_number", "apartment", "flat", "flat_number"),
            "building_number" to b.s("building_number", "building"), "block" to b.s("block", "block_no", "blockNo", "block_number"),
            "notes" to b.s("notes", "comment"), "is_default_billing" to "0", "is_default_shipping" to "0",
            "phone_code" to b.s("phone_code", "phoneCode").ifEmpty { "+965" }, "customer_id" to cid)
    }

    private fun makeDefault(a: Address) = addresses.filter { it.customerId == a.customerId }.forEach {
        val d = if (it === a) "1" else "0"; it.fields["is_default_billing"] = d; it.fields["is_default_shipping"] = d
    }

    private fun addressList(cid: String, message: String) = ok(message, "data" to addresses.filter { it.customerId == cid }.map { it.fields })

    private fun addressCall(method: String, seg: List<String>, b: JsonObject): Any {
        // customer/address (POST add), customer/address/{userId} (GET list), customer/address/{id} (PUT edit, DELETE),
        // customer/address/default/{userId}/{addressId} (GET make default)
        val id = seg.getOrElse(0) { "" }
        if (id == "default") {
            val a = addresses.find { it.customerId == seg.getOrElse(1) { "" } && it.id == seg.getOrElse(2) { "" } } ?: return fail(404, "The address does not exist.")
            makeDefault(a)
            return addressList(a.customerId, "The default address has been changed.")
        }
        if (method == "POST" || method == "PUT") {
            val old = if (method == "PUT") addresses.find { it.id == id } ?: return fail(404, "The address does not exist.") else null
            val cid = old?.customerId ?: b.s("customer_id", "customerId", "userId", "user_id")
            if (customer(cid) == null) return fail(401, "Please sign in first.")
            val fields = addressFrom(b, cid, old?.id ?: newId())
            for (k in listOf("firstname", "lastname", "telephone", "region", "city")) if (fields[k].isNullOrEmpty()) return fail(400, "Please fill in $k.")
            val a = if (old != null) old.also { val d = it.fields["is_default_shipping"]; it.fields.putAll(fields); it.fields["is_default_shipping"] = d!!; it.fields["is_default_billing"] = d }
                    else Address(cid, fields).also { addresses.add(it) }
            if (b.s("is_default_shipping", "default_shipping", "isDefaultShipping", "is_default_billing", "default_billing") == "1" || addresses.count { it.customerId == cid } == 1) makeDefault(a)
            return addressList(cid, if (old == null) "The address has been saved." else "The address has been updated.")
        }
        if (method == "DELETE") {
            val a = addresses.find { it.id == id } ?: return fail(404, "The address does not exist.")
            if (a.fields["is_default_shipping"] == "1" && addresses.count { it.customerId == a.customerId } > 1) return fail(400, "The default address can't be removed.")
            addresses.remove(a)
            return addressList(a.customerId, "The address has been removed.")
        }
        if (customer(id) == null) return fail(401, "Please sign in first.")
        return addressList(id, "")
    }

    private fun countries(): List<Map<String, Any?>> = seed.countries.map { it.asJsonObject }.map { c ->
        linkedMapOf("id" to c.s("id"), "two_letter_abbreviation" to c.s("id"), "three_letter_abbreviation" to c.s("three"),
            "full_name_english" to c.s("name"), "full_name_locale" to tr(c, "name"),
            "available_regions" to c.getAsJsonArray("regions").map { it.asJsonObject }.map { r ->
                linkedMapOf("id" to r.s("id"), "code" to r.s("code"), "name" to tr(r, "name"), "cities" to r.getAsJsonArray("cities").map { it.asJsonObject }.map { city ->
                    linkedMapOf("id" to city.s("id"), "name" to tr(city, "name"), "blocks" to city.getAsJsonArray("blocks").map { n ->
                        linkedMapOf("id" to "${city.s("id")}-${n.asString}", "name" to tr("Block ${n.asString}", "قطعة ${n.asString}"))
                    })
                })
            })
    }

    // ---- quote: stock check, coupon, wallet credit, loyalty points ----
    private class Totals(val subtotal: Double, val discount: Double, val shipping: Double, val usablePoints: Int, val points: Int,
                         val rewardDiscount: Double, val usableCredit: Double, val credit: Double, val grand: Double)

    private fun totals(q: Quote): Totals {
        val sub = round3(q.lines.sumOf { linePrice(it) * it.qty })
        val coupon = coupons.find { it.code.equals(q.coupon, true) && q.coupon.isNotEmpty() }
        val discount = if (coupon == null) 0.0 else round3(min(sub, if (coupon.type == "percent") sub * coupon.amount / 100 else coupon.amount))
        val ship = shipping(sub - discount, q.isGift)
        var left = round3(sub - discount + ship)
        val balance = customer(q.customerId)?.points ?: 0
        val usablePoints = min(balance, floor(left / config.point_value + 1e-9).toInt())
        val points = min(q.points, usablePoints)
        val reward = round3(points * config.point_value)
        left = round3(left - reward)
        val usableCredit = round3(min(wallet(q.customerId).balance, left))
        val credit = round3(min(q.credit, usableCredit))
        return Totals(sub, discount, ship, usablePoints, points, reward, usableCredit, credit, max(0.0, round3(left - credit)))
    }

    private fun paymentMethods(q: Quote, grand: Double) =
        if (grand <= 0) listOf(linkedMapOf("code" to "free", "gateways" to "", "title" to tr("No payment needed", "لا حاجة للدفع"), "cod_price" to money(0.0), "icon" to ""))
        else seed.payment_methods.map { it.asJsonObject }.filter { !(q.isGift && it.s("code") == "cashondelivery") }.map {
            linkedMapOf("code" to it.s("code"), "gateways" to it.s("gateways"), "title" to tr(it, "title"),
                "cod_price" to money(if (it.s("code") == "cashondelivery") config.cod_price else 0.0), "icon" to media("payment/${it.s("code")}"))
        }

    private fun quoteData(q: Quote): Map<String, Any?> {
        val t = totals(q)
        val c = customer(q.customerId)
        val addr = if (q.isGift) listOf() else addresses.find { it.id == q.addressId }?.fields?.let { listOf(it) } ?: listOf()
        val earn = floor(t.grand * config.points_per_kd).toInt()
        val balance = wallet(q.customerId).balance
        return linkedMapOf("quote_id" to q.id, "items" to q.lines.map { lineItem(it) }, "billing_address" to addr, "shipping_address" to addr,
            "payment_methods" to paymentMethods(q, t.grand), "shipping_carrier_code" to "flatrate", "shipping_method_code" to "flatrate",
            "totals" to linkedMapOf("subtotal" to money(t.subtotal), "discount_amount" to money(t.discount), "is_coupon_added" to (if (t.discount > 0 || q.coupon.isNotEmpty()) 1 else 0),
                "coupon_code" to q.coupon, "shipping_amount" to money(t.shipping), "tax" to money(0.0), "used_points" to t.points.toString(),
                "reward_discount" to money(t.rewardDiscount), "gift_credit_used" to money(t.credit), "grand_total" to money(t.grand)),
            "reward_points" to linkedMapOf("earn_points" to earn.toString(), "earn_points_text" to "Earn $earn points with this order",
                "remaining_points" to ((c?.points ?: 0) - t.points).toDouble(), "reward_balance" to (c?.points ?: 0).toString(),
                "total_points_worth" to money((c?.points ?: 0) * config.point_value), "usable_points" to (if (t.points > 0) 0 else t.usablePoints).toString()),
            "gift_credit" to linkedMapOf("gift_credit_total_balance" to money(balance), "gift_credit_balance" to money(balance - t.credit),
                "usable_gift_credit" to money(if (t.credit > 0) 0.0 else t.usableCredit)))
    }

    private fun stockProblem(lines: List<CartLine>) = lines.filter { it.gift == null }.find { it.qty > stockOf(it.product_id) }?.let {
        val p = product(it.product_id)
        "${tr(p?.name ?: "", p?.name_ar ?: "")}: only ${max(0, stockOf(it.product_id))} left in stock. Please update your cart."
    }

    private fun checkItemStock(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId")
        if (customer(cid) == null) return fail(401, "Please sign in first.")
        val lines = carts[cid].orEmpty()
        if (lines.isEmpty()) return fail(412, "Your cart is empty.")
        stockProblem(lines)?.let { return fail(412, it) }
        val addressId = b.s("shipping_address_id", "shippingAddressId", "address_id", "billing_address_id")
        // no address yet: the quote has none (the cart then opens the first-address form) and checkout refuses it
        val address = addresses.find { it.customerId == cid && it.id == addressId } ?: defaultAddress(cid)
        val q = Quote(newId(), cid, lines.map { CartLine(it.item_id, it.product_id, it.parent_id, it.qty) }, address?.id ?: "", false)
        quotes[q.id] = q
        return ok("", "data" to quoteData(q))
    }

    private fun quoteOf(b: JsonObject) = quotes[b.s("quote_id", "quoteId")]

    private fun redeemCoupon(b: JsonObject): Any {
        val q = quoteOf(b) ?: return fail(404, "The cart was not found.")
        val code = b.s("coupon_code", "couponCode").trim()
        if (code.isEmpty()) { q.coupon = ""; return ok("The coupon code has been removed.", "data" to quoteData(q)) }
        val c = coupons.find { it.code.equals(code, true) }
        if (c == null || !c.active) return fail(400, "The coupon code \"$code\" is not valid.")
        if (totals(q).subtotal < c.min_subtotal) return fail(400, "The coupon code \"$code\" needs a subtotal of at least ${money(c.min_subtotal)}.")
        q.coupon = c.code
        return ok("You used coupon code \"${c.code}\".", "data" to quoteData(q))
    }

    private fun applyCredit(b: JsonObject): Any {
        val q = quoteOf(b) ?: return fail(404, "The cart was not found.")
        val credit = b.s("credit", "amount").toDoubleOrNull()
        if (credit == null || credit <= 0) { q.credit = 0.0; return ok("The store credit has been removed.", "data" to quoteData(q)) }
        if (wallet(q.customerId).balance <= 0) return fail(400, "You have no store credit.")
        q.credit = credit
        return ok("The store credit has been applied.", "data" to quoteData(q))
    }

    private fun redeemPoints(b: JsonObject): Any {
        val q = quoteOf(b) ?: return fail(404, "The cart was not found.")
        val points = b.s("points").toDoubleOrNull()?.toInt()
        if (points == null || points <= 0) { q.points = 0; return ok("The loyalty points have been removed.", "data" to quoteData(q)) }
        if ((customer(q.customerId)?.points ?: 0) <= 0) return fail(400, "You have no loyalty points.")
        q.points = points
        return ok("The loyalty points have been applied.", "data" to quoteData(q))
    }

    // ---- checkout, payment, OTP, orders ----
    private fun history(o: Order, status: String) { o.status = status; o.status_history.add(linkedMapOf("status" to status, "status_date" to now())) }

    private fun checkout(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId")
        if (customer(cid) == null) return fail(401, "Please sign in first.")
        // the customer's latest quote: the cart's stock check, or a gift card
        val q = quotes.values.filter { it.customerId == cid }.maxByOrNull { it.id.toInt() } ?: return fail(412, "Your cart is empty.")
        if (!q.isGift && q.lines.map { it.item_id to it.qty } != carts[cid].orEmpty().map { it.item_id to it.qty }) return fail(412, "Your cart has changed. Please check it again.")
        stockProblem(q.lines)?.let { return fail(412, it) }
        if (!q.isGift && addresses.none { it.id == q.addressId }) return fail(412, "Please add a delivery address.")
        val t = totals(q)
        val methods = paymentMethods(q, t.grand)
        val method = methods.find { it["code"] == b.s("paymentMethod", "payment_method") } ?: return fail(412, "Please choose a payment method.")
        val code = method["code"]!!
        val cod = if (code == "cashondelivery") config.cod_price else 0.0
        val address = if (q.isGift) null else addresses.find { it.id == q.addressId }?.fields?.let { LinkedHashMap(it) }
        val o = Order("1" + newId().padStart(8, '0'), cid, "pending", now(), code, seed.payment_methods.map { it.asJsonObject }.find { it.s("code") == code }?.s("title") ?: method["title"]!!,
            q.lines, q.lines.map { lineItem(it) }, linkedMapOf("subtotal" to money(t.subtotal), "shipping_amount" to money(t.shipping), "cod_price" to money(cod),
                "grand_total" to money(t.grand + cod), "discount_amount" to money(t.discount), "used_points" to t.points.toString(),
                "reward_discount" to money(t.rewardDiscount), "gift_credit_used" to money(t.credit)), address, q.isGift, !q.isGift, t.credit, t.points)
        o.status_history.add(linkedMapOf("status" to "pending", "status_date" to o.created_at))
        orders.add(o)
        q.lines.forEach { takeStock(it.product_id, it.qty) }
        if (t.credit > 0) walletTxn(cid, "3", t.credit, "Used for order #${o.order_id}")
        customer(cid)!!.points -= t.points
        if (!q.isGift) carts[cid]?.clear()
        quotes.remove(q.id)
        var paymentUrl = ""
        when (code) {
            "cashondelivery" -> { o.otp = (1000 + random.nextInt(9000)).toString(); o.telephone = address?.get("telephone") ?: ""; o.phone_code = address?.get("phone_code") ?: "" }
            "free" -> paid(o, null)
            else -> paymentUrl = "${baseUrl}payment/${o.order_id}"
        }
        return ok("Your order has been placed.", "data" to linkedMapOf("order_id" to o.order_id, "order_date" to o.created_at, "status" to o.status,
            "payment_url" to paymentUrl, "success_url" to "${baseUrl}payment/success", "failure_url" to "${baseUrl}payment/failure",
            "otp_sent" to (code == "cashondelivery"), "otp" to o.otp, "telephone" to o.telephone, "phone_code" to o.phone_code))
    }

    // The order is confirmed: it earns points, and a gift card order issues its code
    private fun paid(o: Order, details: Map<String, String>?) {
        o.payment_details = details
        history(o, "processing")
        customer(o.customer_id)!!.points += floor((o.totals["grand_total"]!!.toDouble() - o.totals["cod_price"]!!.toDouble()) * config.points_per_kd).toInt()
        if (o.is_gift_card) o.lines.forEach { l ->
            val code = "GC-" + (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")
            giftCodes.add(GiftCode(code, l.gift!!["amount"]!!.toDouble(), null, o.customer_id, l.gift["email"] ?: l.gift["to"], o.order_id))
        }
    }

    private fun walletTxn(cid: String, action: String, amount: Double, detail: String) {
        val w = wallet(cid)
        w.balance = round3(w.balance + if (action == "2") amount else -amount)
        w.transactions.add(0, linkedMapOf("transaction_id" to newId(), "credit_id" to cid, "customer_id" to cid, "action" to action,
            "action_label" to (if (action == "2") "Credit" else "Debit"), "action_detail" to detail, "amount" to money(amount),
            "amount_formatted" to "KD ${money(amount)}", "balance" to money(w.balance), "created_at" to now(), "created_at_formatted" to now(), "extra_content" to ""))
    }

    // Cancels the order: stock, store credit and points come back; a revert also puts the items back in the cart
    private fun cancel(o: Order, revert: Boolean) {
        history(o, "canceled")
        o.lines.forEach { takeStock(it.product_id, -it.qty) }
        if (o.creditUsed > 0) walletTxn(o.customer_id, "2", o.creditUsed, "Refund for order #${o.order_id}")
        customer(o.customer_id)?.let { it.points += o.pointsUsed }
        if (revert && o.fromCart) {
            val cart = carts.getOrPut(o.customer_id) { mutableListOf() }
            o.lines.forEach { l -> cart.find { it.product_id == l.product_id }?.let { it.qty += l.qty } ?: cart.add(CartLine(newId(), l.product_id, l.parent_id, l.qty)) }
        }
    }

    private fun cancelOrder(b: JsonObject, revert: Boolean): Any {
        val o = orders.find { it.order_id == b.s("order_id", "orderId") && it.customer_id == b.s("customer_id", "customerId") }
            ?: return fail(404, "The order does not exist.")
        val allowed = if (revert) o.status == "pending" && o.payment_details == null else o.status == "pending" || o.status == "processing"
        if (!allowed) return fail(400, "This order can no longer be cancelled.")
        cancel(o, revert)
        return ok(if (revert) "The order has been cancelled and the items are back in your cart." else "The order has been cancelled.")
    }

    private fun sendOtp(b: JsonObject): Any {
        val o = orders.find { it.order_id == b.s("order_id", "orderId") && it.payment_code == "cashondelivery" } ?: return fail(404, "The order does not exist.")
        if (o.status != "pending") return fail(400, "This order is already confirmed.")
        val phone = b.s("telephone", "phone", "mobile")
        if (phone.length < 8) return fail(400, "Please enter a valid phone number.")
        o.telephone = phone; o.phone_code = b.s("phone_code", "phoneCode").ifEmpty { o.phone_code }
        o.otp = (1000 + random.nextInt(9000)).toString()
        return ok("A code has been sent to ${o.phone_code} ${o.telephone}.", "otp" to o.otp.toInt())
    }

    private fun verifyOtp(b: JsonObject): Any {
        val o = orders.find { it.order_id == b.s("order_id", "orderId") && it.payment_code == "cashondelivery" } ?: return fail(404, "The order does not exist.")
        if (o.status != "pending") return fail(400, "This order is already confirmed.")
        if (o.otp.isEmpty() || b.s("otp", "code") != o.otp) return fail(400, "The code is not valid.")
        paid(o, null)
        return ok("Your phone number has been verified.")
    }

    private fun orderDetail(b: JsonObject): Any {
        val o = orders.find { it.order_id == b.s("order_id", "orderId") && it.customer_id == b.s("customer_id", "customerId") }
            ?: return fail(404, "The order does not exist.")
        return ok("", "data" to linkedMapOf("order_id" to o.order_id, "status" to o.status, "created_at" to o.created_at, "payment_method" to o.payment_title,
            "totals" to o.totals, "payment_details" to o.payment_details, "items" to o.items, "billing_address" to o.address,
            "shipping_address" to o.address, "status_history" to o.status_history, "is_gift_card" to o.is_gift_card))
    }

    private fun orderListing(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId", "id")
        if (customer(cid) == null) return fail(401, "Please sign in first.")
        val list = orders.filter { it.customer_id == cid }.reversed()
        return ok(if (list.isEmpty()) "You have placed no orders." else "", "data" to list.map { o ->
            linkedMapOf("order_id" to o.order_id, "created_at" to o.created_at, "status" to o.status, "grand_total" to o.totals["grand_total"], "items" to o.items)
        })
    }

    // The payment page: pay and cancel links; each settles the order and redirects to the order's success or failure URL
    private fun payment(id: String, action: String): Any {
        if (id == "success" || id == "failure") return html(if (id == "success") "Payment received" else "Payment not completed", "<p>You can go back to the app.</p>")
        val o = orders.find { it.order_id == id } ?: return Reply(404, "text/plain", "no such order".toByteArray())
        val track = "TRK${o.order_id}"
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(Date())
        return when (action) {
            "pay", "cancel" -> {
                if (o.status != "pending" || o.payment_details != null) return html("Order #${o.order_id}", "<p>This order is ${o.status}.</p>")
                val details = linkedMapOf("result" to (if (action == "pay") "CAPTURED" else "CANCELED"), "payment_id" to newId() + "0" + o.order_id,
                    "tranid" to (if (action == "pay") newId() else ""), "track_id" to track, "ref" to (if (action == "pay") newId() else ""))
                if (action == "pay") paid(o, details) else { o.payment_details = details; cancel(o, true) }
                val query = "result=${details["result"]}&paymentid=${details["payment_id"]}&tranid=${details["tranid"]}&trackid=$track&ref=${details["ref"]}&transaction_date=$date"
                Reply(302, "text/plain", ByteArray(0), "${baseUrl}payment/${if (action == "pay") "success" else "failure"}?$query")
            }
            else -> html("Pay order #${o.order_id}", "<p>Amount: KD ${o.totals["grand_total"]} (${o.payment_title})</p>" +
                "<p><a id=\"pay\" href=\"${baseUrl}payment/${o.order_id}/pay\">Pay</a></p><p><a id=\"cancel\" href=\"${baseUrl}payment/${o.order_id}/cancel\">Cancel</a></p>")
        }
    }

    private fun html(title: String, body: String) = Reply(200, "text/html; charset=utf-8",
        "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>$title</title></head><body><h2>$title</h2>$body</body></html>".toByteArray(Charsets.UTF_8))

    // ---- wallet and gift cards ----
    private fun walletReply(cid: String, message: String): Any {
        if (customer(cid) == null) return fail(401, "Please sign in first.")
        val w = wallet(cid)
        return ok(message, "data" to linkedMapOf("balance" to w.balance, "transactions" to w.transactions,
            "giftCardLists" to giftCodes.filter { it.buyer_id == cid }.map { linkedMapOf("code" to it.code, "amount" to money(it.amount), "recipient" to it.recipient, "redeemed" to (it.redeemed_by != null)) }))
    }

    private fun redeemGiftCard(b: JsonObject): Any {
        val cid = b.s("customer_id", "customerId")
        if (customer(cid) == null) return fail(401, "Please sign in first.")
        val g = giftCodes.find { it.code.equals(b.s("voucher", "code").trim(), true) } ?: return fail(400, "The gift card code is not valid.")
        if (g.redeemed_by != null) return fail(400, "This gift card has already been redeemed.")
        g.redeemed_by = cid
        walletTxn(cid, "2", g.amount, "Gift card ${g.code}")
        return walletReply(cid, "KD ${money(g.amount)} has been added to your wallet.")
    }

    private fun giftCardDetail(): Any {
        val p = products.find { it.type == "giftcard" } ?: return fail(404, "Gift cards are not available.")
        return ok("", "data" to linkedMapOf("id" to p.id, "prices" to p.amounts.map { mapOf("amount" to it) }))
    }

    // ---- search, CMS, FAQ ----
    private fun search(b: JsonObject): Any {
        val barcode = b.s("barcode", "barCode").trim()
        val text = b.s("query", "search", "q", "searchTerm", "keyword", "text").trim()
        val data = if (barcode.isNotEmpty()) {
            products.filter { p -> p.barcode == barcode || p.variants.any { it.barcode == barcode } }.map { searchItem(it) }
        } else if (text.isEmpty()) listOf() else {
            categories.filter { it.id != 2 && (it.name.contains(text, true) || it.name_ar.contains(text)) }.map { c ->
                linkedMapOf("id" to c.id.toString(), "name" to tr(c.name, c.name_ar), "product_total" to catalog().count { inCategory(it, c.id) }.toString(),
                    "type" to "category", "image" to media("category/${c.id}-thumb"))
            }
        }
        return ok(if (data.isEmpty()) "No match found." else "", "data" to data)
    }

    private fun searchItem(p: Product) = linkedMapOf("id" to p.id, "name" to tr(p.name, p.name_ar), "product_total" to "1", "type" to "product", "image" to media("product/${p.id}"))

    private fun cmsPage(id: String) = seed.cms_pages.map { it.asJsonObject }.find { it.s("id") == id || it.s("identifier") == id }

    private fun cms(id: String): Any {
        val p = cmsPage(id) ?: return notFound()
        return linkedMapOf("active" to true, "content" to p.s("content"), "content_heading" to p.s("title"), "creation_time" to "2023-01-01 00:00:00",
            "custom_root_template" to "", "custom_theme" to "", "id" to p.s("id").toInt(), "identifier" to p.s("identifier"), "meta_description" to "",
            "meta_keywords" to "", "meta_title" to p.s("title"), "page_layout" to "1column", "sort_order" to "0", "title" to p.s("title"), "update_time" to "2023-01-01 00:00:00")
    }

    private fun cmsHtml(id: String): Reply = cmsPage(id)?.let { html(it.s("title"), it.s("content")) } ?: Reply(404, "text/plain", "not found".toByteArray())

    private fun faq() = ok("", "faqs" to seed.faq.map { it.asJsonObject }.map { g ->
        linkedMapOf("group_id" to g.s("group_id"), "group_title" to tr(g, "group_title"), "faqs" to g.getAsJsonArray("faqs").map { it.asJsonObject }.map {
            linkedMapOf("title" to tr(it, "title"), "content" to tr(it, "content"))
        })
    })

    // ---- Google Maps web calls, from the areas of the data file ----
    private fun areas(): List<Pair<JsonObject, JsonObject>> = regions().flatMap { r -> r.getAsJsonArray("cities").map { r to it.asJsonObject } }

    /**
     * Google's web services refuse a request that has no valid key parameter, with status
     * REQUEST_DENIED. This answers without reading any key. It knows only English and Arabic:
     * language=ar switches names to Arabic. Any other language keeps the lang that handle set from
     * a lang query, which is English unless lang=ar came too.
     */
    private fun maps(path: String, q: Map<String, String>): Any {
        lang = if (q["language"] == "ar") "ar" else lang
        return when (path) {
            "place/autocomplete/json" -> {
                // Google answers a missing input with INVALID_REQUEST, but an empty or blank input
                // here gives ZERO_RESULTS. Predictions come only from the seeded areas of country
                // KW, not from Google's place data. A match is a case-insensitive substring of the
                // area's or its region's English or Arabic name, so input "sal" finds every area
                // or region whose name contains "Sal".
                val input = (q["input"] ?: "").trim()
                val found = if (input.isEmpty()) listOf() else areas().filter { (r, c) -> listOf(c.s("name"), c.s("name_ar"), r.s("name"), r.s("name_ar")).any { it.contains(input, true) } }
                mapOf("status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK", "predictions" to found.map { (r, c) ->
                    val secondary = "${tr(r, "name")}, ${tr("Kuwait", "الكويت")}"
                    // Each prediction carries only description, place_id, structured_formatting
                    // and terms, and each term has a value but no offset. Google's predictions
                    // also give term offsets, matched_substrings and types.
                    linkedMapOf("description" to "${tr(c, "name")}, $secondary", "place_id" to "area-${c.s("id")}",
                        "structured_formatting" to mapOf("main_text" to tr(c, "name"), "secondary_text" to secondary),
                        "terms" to listOf(tr(c, "name"), tr(r, "name"), tr("Kuwait", "الكويت")).map { mapOf("value" to it) })
                })
            }
            "place/details/json" -> {
                val area = areas().find { "area-${it.second.s("id")}" == (q["placeid"] ?: q["place_id"]) }
                    ?: return mapOf("status" to "NOT_FOUND")
                // The result holds only place_id, name and geometry.location, taken from the
                // area's seeded lat and lng. Any fields parameter is ignored. Google's details
                // result also gives formatted_address, address_components and further fields
                // unless the request limits them.
                mapOf("status" to "OK", "result" to mapOf("place_id" to "area-${area.second.s("id")}", "name" to tr(area.second, "name"),
                    "geometry" to mapOf("location" to mapOf("lat" to area.second.s("lat").toDouble(), "lng" to area.second.s("lng").toDouble()))))
            }
            "geocode/json" -> {
                val ll = (q["latlng"] ?: "").split(",").mapNotNull { it.trim().toDoubleOrNull() }
                if (ll.size != 2) return mapOf("status" to "INVALID_REQUEST", "results" to listOf<Any>())
                fun dist(c: JsonObject) = sqrt(Math.pow(c.s("lat").toDouble() - ll[0], 2.0) + Math.pow(c.s("lng").toDouble() - ll[1], 2.0))
                // Google reverse-geocodes any point on Earth and usually returns several results.
                // Here the single nearest seeded area wins, by straight-line distance in degrees
                // with latitude and longitude weighed alike. A point 0.3 away in latitude and 0.4
                // in longitude is at distance 0.5, which is not over the limit, so it is still
                // answered.
                val (r, c) = areas().minByOrNull { dist(it.second) }!!
                // farther than about 50 km from every area: not in Kuwait's delivery areas
                if (dist(c) > 0.5) return mapOf("status" to "ZERO_RESULTS", "results" to listOf<Any>())
                // The block is always the area's first seeded block, whatever the point.
                // geometry.location echoes the requested point, not the area's own coordinates.
                // The single result carries no place_id or types, which Google's results do.
                val block = c.getAsJsonArray("blocks")[0].asString
                fun comp(name: String, vararg types: String) = mapOf("long_name" to name, "short_name" to name, "types" to types.toList())
                mapOf("status" to "OK", "results" to listOf(mapOf("formatted_address" to "${tr(c, "name")}, ${tr(r, "name")}, ${tr("Kuwait", "الكويت")}",
                    "geometry" to mapOf("location" to mapOf("lat" to ll[0], "lng" to ll[1])),
                    "address_components" to listOf(comp(tr("Block $block", "قطعة $block"), "neighborhood", "political"),
                        comp(tr(c, "name"), "sublocality", "political"), comp(tr(r, "name"), "administrative_area_level_1", "political"),
                        mapOf("long_name" to tr("Kuwait", "الكويت"), "short_name" to "KW", "types" to listOf("country", "political"))))))
            }
            else -> mapOf("status" to "INVALID_REQUEST")
        }
    }

    // A plain placeholder picture for every media URL: one solid colour picked from the path
    private fun image(path: String): ByteArray {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor((path.hashCode() and 0xffff) / 65535f, 0.35f, 0.9f)
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    companion object {
        fun start(port: Int = 0): StoreServer {
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val store = StoreServer(http)
            store.reset()
            http.createContext("/") { store.handle(it) }
            http.executor = Executors.newSingleThreadExecutor { r -> Thread(r, "store-server").apply { isDaemon = true } }
            http.start()
            return store
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val store = start(args.firstOrNull()?.toIntOrNull() ?: 8080)
            println("Store stand-in running.")
            println("  store.base.url = ${store.baseUrl}")
            println("  maps.base.url  = ${store.mapsBaseUrl}")
            println("Seeded customers (e-mail / password): sara@example.com / secret123, omar@example.com / omar1234. Ctrl+C stops it.")
        }
    }
}
