// Stand-in for the shop's REST API (ApiService, base "https://www.shop.example/api/") and its KNET
// payment gateway, for the start and the tests on this machine. It is not the real server: a JDK
// HttpServer on 127.0.0.1 that answers from stubs/server/shop-data.json and its own in-memory state.
// Payments are never made here: an order or a used-gold post is paid only after markPaid(id).
package shopstub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class ShopServer private constructor(private val data: ShopData) {

    data class OrderLine(val productId: Int, val sizeId: Int, val quantity: Int, val sizeValue: String?, val unitPrice: Double)

    /** Amounts are in KWD; they are shown in the currency of countryId. */
    data class Order(
        val id: Int, val user: String, val countryId: Int, val method: String, val status: String,
        val firstName: String, val lastName: String, val phone: String, val civilId: String, val cityId: Int,
        val block: String, val avenue: String, val street: String, val building: String, val floor: String,
        val flat: String, val notes: String, val lines: List<OrderLine>, val delivery: Double, val paid: Boolean,
        val lang: String
    ) {
        val total: Double get() = lines.sumOf { it.unitPrice * it.quantity } + delivery
    }

    class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

    data class UsedGoldPost(
        val id: Int, val user: String, val countryId: Int, val name: String, val phone: String, val civilId: String,
        val desc: String, val images: List<Upload>, val paid: Boolean, val lang: String
    )

    data class ContactMessage(val name: String, val email: String?, val phone: String, val message: String)

    data class CompetitionAnswer(val name: String?, val phone: String?, val competitionId: Int, val answerId: Int, val correct: Boolean)

    data class RecordedRequest(val method: String, val path: String, val headers: Map<String, String>)

    private val lock = Any()
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val pngCache = HashMap<String, ByteArray>()
    private val orderList = ArrayList<Order>()
    private val postList = ArrayList<UsedGoldPost>()
    private val messageList = ArrayList<ContactMessage>()
    private val answerList = ArrayList<CompetitionAnswer>()
    private val requestList = ArrayList<RecordedRequest>()
    private var nextId: Int

    val root: String get() = "http://127.0.0.1:${http.address.port}/"
    val baseUrl: String get() = root + "api/"

    val orders: List<Order> get() = synchronized(lock) { orderList.toList() }
    val usedGoldPosts: List<UsedGoldPost> get() = synchronized(lock) { postList.toList() }
    val contactMessages: List<ContactMessage> get() = synchronized(lock) { messageList.toList() }
    val competitionAnswers: List<CompetitionAnswer> get() = synchronized(lock) { answerList.toList() }
    val requests: List<RecordedRequest> get() = synchronized(lock) { requestList.toList() }

    init {
        for (o in data.orders) {
            val lines = o.lines.map { l ->
                OrderLine(l.productId, l.sizeId, l.quantity, null, sizeOf(l.productId, l.sizeId)!!.price)
            }
            orderList.add(Order(o.id, o.user, o.countryId, o.method, o.status, "", "", "", "", o.cityId,
                "", "", "", "", "", "", "", lines, cityOf(o.cityId)!!.second.delivery, false, "en"))
        }
        for (p in data.usedProducts) {
            postList.add(UsedGoldPost(p.id, p.user, 1, p.name, p.phone, p.civilId, p.desc,
                p.images.map { Upload("$it.png", "image/png", png(it)) }, false, "en"))
        }
        nextId = ((orderList.map { it.id } + postList.map { it.id }).maxOrNull() ?: 0) + 1
        http.createContext("/") { ex ->
            try {
                synchronized(lock) { handle(ex) }
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, json(0, "Server error: $e", null), "application/json; charset=utf-8")
            } finally {
                ex.close()
            }
        }
    }

    fun stop() = http.stop(0)

    /**
     * A test's own fault for the API paths: an HTTP code to answer, [DROP] to close the connection unanswered, or
     * [BAD_STATUS] to answer status 0 with a message; null serves normally.
     */
    @Volatile var fault: Int? = null

    /** The billing service's confirmation: the only way an order or a used-gold post becomes paid. */
    fun markPaid(orderId: Int) = synchronized(lock) {
        val i = orderList.indexOfFirst { it.id == orderId }
        val j = postList.indexOfFirst { it.id == orderId }
        require(i >= 0 || j >= 0) { "No order or post $orderId" }
        if (i >= 0) orderList[i] = orderList[i].copy(paid = true)
        if (j >= 0) postList[j] = postList[j].copy(paid = true)
    }

    companion object {
        const val DROP = -1
        const val BAD_STATUS = 0

        fun start(dataFile: File = File("stubs/server/shop-data.json")): ShopServer {
            val data = Gson().fromJson(dataFile.readText(Charsets.UTF_8), ShopData::class.java)
            return ShopServer(data).also { it.http.start() }
        }
    }

    // ---- request context -------------------------------------------------------------------------

    private class Call(val ex: HttpExchange, val lang: String, val country: DCountry, val user: String, val query: Map<String, String>)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val h = ex.requestHeaders
        requestList.add(RecordedRequest(ex.requestMethod, path,
            listOf("Platform", "FirebaseToken", "Country", "Lang").filter { h.containsKey(it) }.associateWith { h.getFirst(it) }))
        val lang = if (h.getFirst("Lang") == "ar") "ar" else "en"
        val country = data.countries.firstOrNull { it.id.toString() == h.getFirst("Country") } ?: data.countries[0]
        val user = h.getFirst("FirebaseToken")?.takeIf { it.isNotBlank() } ?: "anonymous"
        val c = Call(ex, lang, country, user, parseForm(ex.requestURI.rawQuery ?: ""))
        val seg = path.trim('/').split('/')
        when {
            seg.size == 2 && seg[0] == "img" -> send(ex, 200, png(seg[1].removeSuffix(".png")), "image/png")
            seg.size == 3 && seg[0] == "uploads" -> upload(c, seg[1].toIntOrNull(), seg[2].toIntOrNull())
            seg.size == 2 && seg[0] == "pay" -> payPage(c, seg[1].toIntOrNull())
            seg.isNotEmpty() && seg[0] == "api" && fault == DROP -> ex.close()
            seg.isNotEmpty() && seg[0] == "api" && fault == BAD_STATUS ->
                send(ex, 200, json(0, "Server says no", null), "application/json; charset=utf-8")
            seg.isNotEmpty() && seg[0] == "api" && fault != null -> send(ex, fault!!, json(0, "Fault", null), "application/json; charset=utf-8")
            seg.isNotEmpty() && seg[0] == "api" -> api(c, ex.requestMethod, seg.drop(1))
            else -> send(ex, 404, json(0, "Not found", null), "application/json; charset=utf-8")
        }
    }

    private fun api(c: Call, method: String, seg: List<String>) {
        val name = seg.getOrNull(0) ?: ""
        val arg = seg.getOrNull(1)
        val get = method == "GET"
        val post = method == "POST"
        val answer: Any? = when {
            get && name == "home_screen_new" -> home(c)
            get && name == "contact_info" -> ok(mapOf("site" to data.contact))
            get && name == "ads" -> ads(c)
            get && name == "countries" -> ok(mapOf("countries" to data.countries.map { countryJson(c, it) }))
            get && name == "categories" -> ok(mapOf("categories" to data.categories.map { categoryJson(c, it) }, "prices" to pricesJson(data.goldPrices)))
            get && name == "category" && arg != null -> category(c, arg.toIntOrNull())
            get && name == "product" && arg != null -> product(c, arg.toIntOrNull())
            get && name == "pages" -> ok(mapOf("pages" to data.pages.map { mapOf("title" to it.title.of(c.lang), "desc" to it.desc.of(c.lang)) }))
            post && name == "contact" -> contact(c)
            get && name == "gallery" -> gallery(c)
            get && name == "zakat_gold" -> zakat(c)
            post && name == "checkout" -> checkout(c)
            post && name == "cart" -> cart(c)
            get && name == "orders" -> myOrders(c)
            post && name == "competition_request" -> competitionAnswer(c)
            get && name == "competition" -> competition(c)
            post && name == "used_gold" -> usedGold(c)
            get && name == "used" -> ok(mapOf("prices" to pricesJson(data.usedGoldPrices)))
            get && name == "offers" -> offers(c)
            get && name == "used_products" -> ok(mapOf("products" to usedProductsJson(c)))
            post && name == "used_product_delete" && arg != null -> deleteUsedProduct(c, arg.toIntOrNull())
            get && (name == "knet_success" || name == "knet_error") && arg != null -> paymentResult(c, arg.toIntOrNull())
            else -> null
        }
        if (answer == null) send(c.ex, 404, json(0, "Not found", null), "application/json; charset=utf-8")
        else send(c.ex, 200, gson.toJson(answer).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
    }

    // ---- catalogue -------------------------------------------------------------------------------

    private fun home(c: Call): Any {
        val (items, last) = page(data.products, c.query["page"])
        return ok(mapOf(
            "product" to mapOf("products" to items.map { listProductJson(c, it) }, "last_page" to last),
            "categories_new" to data.categories.map { categoryJson(c, it) }
        ))
    }

    private fun category(c: Call, id: Int?): Any {
        val category = data.categories.firstOrNull { it.id == id } ?: return fail(c, "القسم غير موجود", "No such category")
        val (items, last) = page(data.products.filter { it.categoryId == category.id }, c.query["page"])
        return ok(mapOf(
            "products" to mapOf("products" to items.map { listProductJson(c, it) }, "last_page" to last),
            "prices" to pricesJson(data.goldPrices)
        ))
    }

    private fun offers(c: Call): Any {
        val (items, last) = page(data.products.filter { it.offer }, c.query["page"])
        return ok(mapOf(
            "products" to mapOf("products" to items.map { listProductJson(c, it) }, "last_page" to last),
            "prices" to pricesJson(data.goldPrices)
        ))
    }

    private fun product(c: Call, id: Int?): Any {
        val p = data.products.firstOrNull { it.id == id } ?: return fail(c, "المنتج غير موجود", "No such product")
        return ok(mapOf(
            "product" to productJson(c, p),
            "products" to data.products.filter { it.categoryId == p.categoryId && it.id != p.id }.map { productJson(c, it) },
            "prices" to pricesJson(data.goldPrices)
        ))
    }

    private fun gallery(c: Call): Any {
        val (items, last) = page(data.gallery, c.query["page"])
        return ok(mapOf("gallery" to mapOf("items" to items.map {
            mapOf("image" to img(it.image), "name" to it.name.of(c.lang), "type" to it.type,
                "link" to if (it.youtube != null) "https://www.youtube.com/watch?v=${it.youtube}" else img(it.image))
        }, "last_page" to last)))
    }

    private fun ads(c: Call): Any {
        val ad = data.ads.firstOrNull { it.countryId == c.country.id }
        return ok(mapOf("ads" to mapOf("image" to ad?.let { img(it.image) })))
    }

    private fun zakat(c: Call): Any {
        fun gram(caliber: String) = money(c.country, data.goldPrices.first { it.caliber == caliber }.price)
        return ok(mapOf("currency" to c.country.currency.of(c.lang), "gram_18" to gram("18"), "gram_21" to gram("21"),
            "gram_22" to gram("22"), "gram_24" to gram("24"), "percentage" to data.zakatPercentage))
    }

    private fun competition(c: Call): Any {
        val comp = data.competition
        return ok(mapOf("competition" to mapOf("id" to comp.id, "question" to comp.question.of(c.lang),
            "answers" to comp.answers.map { mapOf("id" to it.id, "answer" to it.answer.of(c.lang)) })))
    }

    private fun competitionAnswer(c: Call): Any {
        val form = parseForm(body(c))
        val competitionId = form["competition_id"]?.toIntOrNull()
        val answerId = form["answer_id"]?.toIntOrNull()
        if (form["name"].isNullOrBlank() || form["phone"].isNullOrBlank())
            return fail(c, "الاسم ورقم الهاتف مطلوبان", "Name and phone are required")
        if (competitionId != data.competition.id) return fail(c, "المسابقة غير موجودة", "No such competition")
        val chosen = data.competition.answers.firstOrNull { it.id == answerId } ?: return fail(c, "اختر إجابة", "Choose an answer")
        answerList.add(CompetitionAnswer(form["name"], form["phone"], competitionId, chosen.id, chosen.correct))
        return if (chosen.correct) ok(null, msg(c, "إجابة صحيحة، شكراً لمشاركتك", "Correct answer, thank you for taking part"))
        else fail(c, "إجابة خاطئة، حاول مرة أخرى", "Wrong answer, try again")
    }

    private fun contact(c: Call): Any {
        val form = parseForm(body(c))
        val name = form["name"]
        val phone = form["phone"]
        val message = form["message"]
        if (name.isNullOrBlank() || phone.isNullOrBlank() || message.isNullOrBlank())
            return fail(c, "الاسم والهاتف والرسالة مطلوبة", "Name, phone and message are required")
        messageList.add(ContactMessage(name, form["email"], phone, message))
        return ok(null, msg(c, "شكراً لتواصلك معنا، سنرد عليك قريباً", "Thank you for contacting us, we will reply soon"))
    }

    // ---- cart, checkout, orders ------------------------------------------------------------------

    private class CartLine(
        @SerializedName("product_id") val productId: String?, @SerializedName("size_id") val sizeId: String?,
        @SerializedName("quantity") val quantity: String?, @SerializedName("size_value") val sizeValue: String?
    )

    private class CartBody(@SerializedName("products") val products: List<CartLine>?)

    private class CheckoutBody(
        @SerializedName("first_name") val firstName: String?, @SerializedName("last_name") val lastName: String?,
        @SerializedName("phone") val phone: String?, @SerializedName("civil_id") val civilId: String?,
        @SerializedName("city_id") val cityId: Int?, @SerializedName("block") val block: String?,
        @SerializedName("avenue") val avenue: String?, @SerializedName("street") val street: String?,
        @SerializedName("building") val building: String?, @SerializedName("floor") val floor: String?,
        @SerializedName("flat") val flat: String?, @SerializedName("notes") val notes: String?,
        @SerializedName("method") val method: String?, @SerializedName("products") val products: List<CartLine>?
    )

    private fun cart(c: Call): Any {
        val lines = gson.fromJson(body(c), CartBody::class.java)?.products.orEmpty()
        val products = lines.mapNotNull { line ->
            val p = data.products.firstOrNull { it.id.toString() == line.productId } ?: return@mapNotNull null
            val size = p.sizes.firstOrNull { it.id.toString() == line.sizeId } ?: return@mapNotNull null
            mapOf("id" to p.id, "name" to p.name.of(c.lang), "image" to img(p.images[0]),
                "price" to money(c.country, size.price), "quantity" to (line.quantity?.toIntOrNull() ?: 1).toString())
        }
        return ok(mapOf(
            "products" to products,
            "currency" to c.country.currency.of(c.lang),
            "governates" to data.governorates.filter { it.countryId == c.country.id }.map { g ->
                mapOf("id" to g.id, "name" to g.name.of(c.lang), "cities" to g.cities.map {
                    mapOf("id" to it.id, "name" to it.name.of(c.lang), "delivery" to money(c.country, it.delivery))
                })
            }
        ))
    }

    private fun checkout(c: Call): Any {
        val b = gson.fromJson(body(c), CheckoutBody::class.java) ?: return fail(c, "طلب غير صالح", "Invalid request")
        val city = b.cityId?.let { cityOf(it) }?.takeIf { it.first.countryId == c.country.id }
        val lines = b.products.orEmpty().map { line ->
            val size = sizeOf(line.productId?.toIntOrNull(), line.sizeId?.toIntOrNull())
            val quantity = line.quantity?.toIntOrNull() ?: 0
            if (size == null || quantity < 1) return fail(c, "أحد المنتجات لم يعد متوفراً", "A product in the cart is no longer available")
            OrderLine(line.productId!!.toInt(), size.id, quantity, line.sizeValue, size.price)
        }
        val missing = when {
            lines.isEmpty() -> msg(c, "السلة فارغة", "The cart is empty")
            b.firstName.isNullOrBlank() -> msg(c, "الاسم الأول مطلوب", "First name is required")
            b.phone == null || !Regex("\\d{8}").matches(b.phone) -> msg(c, "رقم الهاتف يجب أن يكون 8 أرقام", "The phone number must have 8 digits")
            b.civilId.isNullOrBlank() -> msg(c, "الرقم المدني مطلوب", "Civil ID is required")
            city == null -> msg(c, "اختر منطقة صحيحة", "Choose a valid area")
            b.block.isNullOrBlank() -> msg(c, "القطعة مطلوبة", "Block is required")
            b.street.isNullOrBlank() -> msg(c, "الشارع مطلوب", "Street is required")
            b.building.isNullOrBlank() -> msg(c, "المبنى مطلوب", "Building is required")
            b.method != "cash" && b.method != "knet" -> msg(c, "طريقة دفع غير معروفة", "Unknown payment method")
            else -> null
        }
        if (missing != null) return mapOf("status" to 0, "message" to missing)
        val order = Order(nextId++, c.user, c.country.id, b.method!!, "pending", b.firstName!!, b.lastName.orEmpty(),
            b.phone!!, b.civilId!!, city!!.second.id, b.block!!, b.avenue.orEmpty(), b.street!!, b.building!!,
            b.floor.orEmpty(), b.flat.orEmpty(), b.notes.orEmpty(), lines, city.second.delivery, false, c.lang)
        orderList.add(order)
        return if (order.method == "cash")
            ok(mapOf<String, Any>(), msg(c, "تم استلام طلبك رقم ${order.id}، الدفع عند الاستلام", "Your order #${order.id} was placed; pay cash on delivery"))
        else
            ok(mapOf("url" to root + "pay/${order.id}"), msg(c, "تم إنشاء طلبك رقم ${order.id}، أكمل الدفع", "Your order #${order.id} was created; go on to payment"))
    }

    private fun myOrders(c: Call): Any {
        val mine = orderList.filter { it.user == c.user && (it.method == "cash" || it.paid || it.status != "pending") }
        fun linesOf(status: String) = mine.filter { it.status == status }.flatMap { o ->
            val country = data.countries.first { it.id == o.countryId }
            o.lines.map { l ->
                val p = data.products.first { it.id == l.productId }
                mapOf("name" to p.name.of(c.lang) + if (l.quantity > 1) " x${l.quantity}" else "", "image" to img(p.images[0]),
                    "price" to money(country, l.unitPrice * l.quantity) + " " + country.currency.of(c.lang))
            }
        }
        return ok(mapOf("products_new" to linesOf("pending"), "products_delivered" to linesOf("delivered"),
            "products_cancelled" to linesOf("cancelled")))
    }

    // ---- used gold -------------------------------------------------------------------------------

    private fun usedGold(c: Call): Any {
        val parts = parseMultipart(c)
        fun field(name: String) = parts.firstOrNull { it.name == name && it.fileName == null }?.bytes?.toString(Charsets.UTF_8)
        val images = parts.filter { it.name.startsWith("images") && it.fileName != null && it.bytes.isNotEmpty() }
        val name = field("name")
        val phone = field("phone")
        val civilId = field("civil_id")
        val desc = field("desc")
        val missing = when {
            name.isNullOrBlank() -> msg(c, "الاسم مطلوب", "Name is required")
            phone == null || !Regex("\\d{8}").matches(phone) -> msg(c, "رقم الهاتف يجب أن يكون 8 أرقام", "The phone number must have 8 digits")
            civilId.isNullOrBlank() -> msg(c, "الرقم المدني مطلوب", "Civil ID is required")
            desc.isNullOrBlank() -> msg(c, "الوصف مطلوب", "Description is required")
            images.isEmpty() -> msg(c, "أضف صورة واحدة على الأقل", "Add at least one image")
            else -> null
        }
        if (missing != null) return mapOf("status" to 0, "message" to missing)
        val post = UsedGoldPost(nextId++, c.user, c.country.id, name!!, phone!!, civilId!!, desc!!,
            images.map { Upload(it.fileName!!, it.contentType ?: "application/octet-stream", it.bytes) }, false, c.lang)
        postList.add(post)
        return ok(mapOf("url" to root + "pay/${post.id}"), msg(c, "تم نشر إعلانك، أكمل دفع رسوم النشر", "Your gold is posted; go on to pay the listing fee"))
    }

    private fun usedProductsJson(c: Call) = postList.filter { it.user == c.user }.map { p ->
        mapOf("id" to p.id, "name" to p.name, "phone" to p.phone, "desc" to p.desc, "delete" to "yes",
            "images" to p.images.indices.map { root + "uploads/${p.id}/$it" })
    }

    private fun deleteUsedProduct(c: Call, id: Int?): Any {
        val post = postList.firstOrNull { it.id == id && it.user == c.user }
            ?: return fail(c, "الإعلان غير موجود", "No such post")
        postList.remove(post)
        return ok(mapOf("products" to usedProductsJson(c)), msg(c, "تم حذف الإعلان", "The post was deleted"))
    }

    private fun upload(c: Call, id: Int?, index: Int?) {
        val image = postList.firstOrNull { it.id == id }?.images?.getOrNull(index ?: -1)
        if (image == null) send(c.ex, 404, json(0, "Not found", null), "application/json; charset=utf-8")
        else send(c.ex, 200, image.bytes, if (image.contentType.contains('*')) "application/octet-stream" else image.contentType)
    }

    // ---- payment gateway -------------------------------------------------------------------------

    private fun payPage(c: Call, id: Int?) {
        if (orderList.none { it.id == id } && postList.none { it.id == id }) {
            send(c.ex, 404, json(0, "Not found", null), "application/json; charset=utf-8")
            return
        }
        // Answers with an immediate redirect to knet_success or knet_error, picked by whether
        // markPaid was called; KNET's gateway first shows a page where the payer enters card
        // details.
        val paid = orderList.any { it.id == id && it.paid } || postList.any { it.id == id && it.paid }
        c.ex.responseHeaders.set("Location", baseUrl + (if (paid) "knet_success/" else "knet_error/") + id)
        send(c.ex, 302, ByteArray(0), "text/html")
    }

    private fun paymentResult(call: Call, id: Int?): Any {
        val order = orderList.firstOrNull { it.id == id }
        val post = postList.firstOrNull { it.id == id }
        if (order == null && post == null) return fail(call, "الطلب غير موجود", "No such order")
        val c = if (call.ex.requestHeaders.containsKey("Lang")) call else Call(call.ex, order?.lang ?: post!!.lang, call.country, call.user, call.query)
        val country = data.countries.first { it.id == (order?.countryId ?: post!!.countryId) }
        val amount = order?.total ?: data.usedGoldFee
        val paid = order?.paid ?: post!!.paid
        // The gateway fields are made from the id here, where KNET issues its own: for id 7,
        // paymentid is "100000000007", trackid "T7" and, once paid, auth "A00007"; postdate is
        // today as MMdd.
        val payment = mapOf(
            "result" to if (paid) "CAPTURED" else "NOT CAPTURED",
            "paymentid" to (100000000000L + id!!).toString(),
            "trackid" to "T$id",
            "ref" to if (paid) (200000000000L + id).toString() else "",
            "tranid" to if (paid) (300000000000L + id).toString() else "",
            "amt" to money(country, amount) + " " + country.currency.of(c.lang),
            "postdate" to SimpleDateFormat("MMdd", Locale.US).format(Date()),
            "auth" to if (paid) "A%05d".format(id) else "",
            "order_id" to id
        )
        return if (paid) ok(payment, msg(c, "تم الدفع بنجاح", "The payment was successful"))
        else mapOf("status" to 0, "message" to msg(c, "لم يتم الدفع", "The payment was not completed"), "data" to payment)
    }

    // ---- JSON pieces -----------------------------------------------------------------------------

    private fun countryJson(c: Call, it: DCountry) = mapOf("id" to it.id, "name" to it.name.of(c.lang), "image" to img(it.flag))

    private fun categoryJson(c: Call, it: DCategory) = mapOf("id" to it.id, "name" to it.name.of(c.lang),
        "image" to img(it.image), "count" to data.products.count { p -> p.categoryId == it.id })

    private fun listProductJson(c: Call, p: DProduct) = mapOf("id" to p.id, "name" to p.name.of(c.lang),
        "image" to img(p.images[0]), "price" to money(c.country, p.sizes[0].price) + " " + c.country.currency.of(c.lang))

    private fun productJson(c: Call, p: DProduct) = mapOf(
        "id" to p.id, "name" to p.name.of(c.lang), "gold_caliber" to p.goldCaliber, "desc" to p.desc.of(c.lang),
        "category" to data.categories.first { it.id == p.categoryId }.name.of(c.lang),
        "currency" to c.country.currency.of(c.lang), "images" to p.images.map { mapOf("image" to img(it)) },
        "prices" to p.sizes.map { mapOf("size_id" to it.id, "size_name" to it.name.of(c.lang), "price" to money(c.country, it.price)) },
        "image" to img(p.images[0]), "size_type" to p.sizeType
    )

    private fun pricesJson(list: List<DGoldPrice>) = data.countries.map { country ->
        mapOf("country_id" to country.id, "name_ar" to country.name.ar, "name_en" to country.name.en,
            "currency_ar" to country.currency.ar, "currency_en" to country.currency.en,
            "prices" to list.map { mapOf("caliber" to it.caliber, "price" to money(country, it.price)) })
    }

    private fun <T> page(items: List<T>, param: String?): Pair<List<T>, Int> {
        val size = data.pageSize
        val page = param?.toIntOrNull()?.takeIf { it >= 1 } ?: 1
        val last = maxOf(1, (items.size + size - 1) / size)
        return items.drop((page - 1) * size).take(size) to last
    }

    private fun ok(data: Any?, message: String? = null) = mapOf("status" to 1, "message" to message, "data" to data)

    private fun fail(c: Call, ar: String, en: String) = mapOf("status" to 0, "message" to msg(c, ar, en))

    private fun msg(c: Call, ar: String, en: String) = if (c.lang == "ar") ar else en

    private fun json(status: Int, message: String, data: Any?) =
        gson.toJson(mapOf("status" to status, "message" to message, "data" to data)).toByteArray(Charsets.UTF_8)

    private fun money(country: DCountry, kwd: Double) = String.format(Locale.US, "%.${country.decimals}f", kwd * country.rate)

    private fun img(name: String) = root + "img/$name.png"

    private fun sizeOf(productId: Int?, sizeId: Int?) = data.products.firstOrNull { it.id == productId }?.sizes?.firstOrNull { it.id == sizeId }

    private fun cityOf(cityId: Int): Pair<DGovernorate, DCity>? {
        for (g in data.governorates) g.cities.firstOrNull { it.id == cityId }?.let { return g to it }
        return null
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------------

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
    }

    private fun body(c: Call) = c.ex.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun parseForm(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('=')
        val v = it.substringAfter('=', "")
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

    private fun parseMultipart(c: Call): List<Part> {
        val type = c.ex.requestHeaders.getFirst("Content-Type") ?: return emptyList()
        val boundary = type.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyList()
        val bytes = c.ex.requestBody.readBytes()
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = ArrayList<Part>()
        var start = bytes.find(delimiter, 0)
        while (start >= 0) {
            val from = start + delimiter.size
            if (bytes.size >= from + 2 && bytes[from] == '-'.code.toByte() && bytes[from + 1] == '-'.code.toByte()) break
            val headersEnd = bytes.find("\r\n\r\n".toByteArray(), from)
            val next = bytes.find(delimiter, from)
            if (headersEnd < 0 || next < 0) break
            val headers = String(bytes, from, headersEnd - from, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("name=\"([^\"]*)\"").find(disposition.replace("filename=", "file="))?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val contentType = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            parts.add(Part(name, fileName, contentType, bytes.copyOfRange(headersEnd + 4, maxOf(headersEnd + 4, next - 2))))
            start = next
        }
        return parts
    }

    private fun ByteArray.find(pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..size - pattern.size) {
            for (j in pattern.indices) if (this[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    /** A 16x16 PNG of one colour taken from the name, so each image differs and Glide can decode it. */
    private fun png(name: String): ByteArray = pngCache.getOrPut(name) {
        val rgb = name.hashCode()
        val raw = ByteArrayOutputStream()
        repeat(16) {
            raw.write(0)
            repeat(16) { raw.write(rgb shr 16 and 0xff); raw.write(rgb shr 8 and 0xff); raw.write(rgb and 0xff) }
        }
        val out = ByteArrayOutputStream()
        val dout = DataOutputStream(out)
        fun chunk(type: String, body: ByteArray) {
            dout.writeInt(body.size)
            val typeAndBody = type.toByteArray(Charsets.US_ASCII) + body
            dout.write(typeAndBody)
            dout.writeInt(CRC32().apply { update(typeAndBody) }.value.toInt())
        }
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val ihdr = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(16); writeInt(16); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk("IHDR", ihdr.toByteArray())
        val idat = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(raw.toByteArray()) } }
        chunk("IDAT", idat.toByteArray())
        chunk("IEND", ByteArray(0))
        out.toByteArray()
    }
}

// ---- shop-data.json --------------------------------------------------------------------------------

internal class Text(val ar: String, val en: String) {
    fun of(lang: String) = if (lang == "ar") ar else en
}

internal class DCountry(val id: Int, val name: Text, val flag: String, val currency: Text, val rate: Double, val decimals: Int)
internal class DGoldPrice(val caliber: String, val price: Double)
internal class DCategory(val id: Int, val name: Text, val image: String)
internal class DSize(val id: Int, val name: Text, val price: Double)
internal class DProduct(
    val id: Int, @SerializedName("category_id") val categoryId: Int, val name: Text, val desc: Text,
    @SerializedName("gold_caliber") val goldCaliber: String, @SerializedName("size_type") val sizeType: String,
    val offer: Boolean, val images: List<String>, val sizes: List<DSize>
)
internal class DAd(@SerializedName("country_id") val countryId: Int, val image: String)
internal class DGalleryItem(val type: String, val name: Text, val image: String, val youtube: String?)
internal class DPage(val title: Text, val desc: Text)
internal class DCity(val id: Int, val name: Text, val delivery: Double)
internal class DGovernorate(val id: Int, @SerializedName("country_id") val countryId: Int, val name: Text, val cities: List<DCity>)
internal class DAnswer(val id: Int, val answer: Text, val correct: Boolean)
internal class DCompetition(val id: Int, val question: Text, val answers: List<DAnswer>)
internal class DContact(val email: String, val phone: String, val mobile: String, val lat: String, val lng: String, val instagram: String)
internal class DOrderLine(@SerializedName("product_id") val productId: Int, @SerializedName("size_id") val sizeId: Int, val quantity: Int)
internal class DOrder(
    val id: Int, val user: String, @SerializedName("country_id") val countryId: Int, val method: String,
    val status: String, @SerializedName("city_id") val cityId: Int, val lines: List<DOrderLine>
)
internal class DUsedProduct(
    val id: Int, val user: String, val name: String, val phone: String, @SerializedName("civil_id") val civilId: String,
    val desc: String, val images: List<String>
)
internal class ShopData(
    @SerializedName("page_size") val pageSize: Int,
    val countries: List<DCountry>,
    @SerializedName("gold_prices") val goldPrices: List<DGoldPrice>,
    @SerializedName("used_gold_prices") val usedGoldPrices: List<DGoldPrice>,
    @SerializedName("zakat_percentage") val zakatPercentage: Double,
    @SerializedName("used_gold_fee") val usedGoldFee: Double,
    val categories: List<DCategory>,
    val products: List<DProduct>,
    val ads: List<DAd>,
    val gallery: List<DGalleryItem>,
    val pages: List<DPage>,
    val governorates: List<DGovernorate>,
    val competition: DCompetition,
    val contact: DContact,
    val orders: List<DOrder>,
    @SerializedName("used_products") val usedProducts: List<DUsedProduct>
)
