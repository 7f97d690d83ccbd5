/*
 * Stand-in for the shop's REST backend (the endpoints of MoitaneService) and for its sign-in
 * service (connect/token), which can't be had here. It serves them on localhost with okhttp's
 * MockWebServer, keeps users, SMS codes, tokens and orders in memory, seeded from seed.json beside
 * this file, and answers in the shapes the app's models read. No SMS can be sent: Account/user
 * prints the code and keeps it (smsCode) for the phone's owner.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import kotlin.random.Random

class MoitaneBackend(private val seedFile: File = File("stubs/backend/seed.json")) {

    class User {
        var phone = ""
        var name = ""
        var imageUrl: String? = null
        @Transient var photo: ByteArray? = null
    }

    class Product {
        var id = 0
        var name = ""
        var price = 0.0
        var barCode = ""
        var categoryId = 0
        var category = ""
        var sellType = ""
        var alternatives: List<Int> = emptyList()
    }

    class Shop {
        var id = 0
        var name = ""
        var products: List<Product> = emptyList()
    }

    class Detail {
        var id = 0
        var productId = 0
        var quantity = 0
        var checked = false
        var comment: String? = null
        var fullPrice: Double? = null
        var name: String? = null
        var price: Double? = null
        var sellType: String? = null
    }

    class Order {
        var id = 0
        var shopId = 0
        var shopper: String? = null
        var orderStatus = "New"
        var customerName: String? = null
        var customerPhone: String? = null
        var deliveryAddress: String? = null
        var createDate: String? = null
        var communicationType: String? = null
        var comment: String? = null
        var deliveryFee = 0.0
        var cardNumber: String? = null
        var shopCardNumber: String? = null
        var details: MutableList<Detail> = mutableListOf()
    }

    private class Seed {
        var users: List<User> = emptyList()
        var shops: List<Shop> = emptyList()
        var orders: List<Order> = emptyList()
    }

    private class Answer(val status: Int, val body: Any?)

    private val gson = Gson()
    private val server = MockWebServer()
    private val clientTokens = mutableSetOf<String>()
    private val userTokens = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, String>()
    private var users = listOf<User>()
    private var shops = listOf<Shop>()
    private var orders = mutableListOf<Order>()
    private var nextDetailId = 1
    /** Method and path of every request served, oldest first. */
    val requests: MutableList<String> = mutableListOf()

    /** Base URL of both the API and the token service, ending in "/". */
    val url: String get() = server.url("/").toString()

    fun start(port: Int = 0): MoitaneBackend {
        reset()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = serve(request)
        }
        server.start(port)
        return this
    }

    fun shutdown() = server.shutdown()

    /** Forgets codes, tokens and changes, and loads the seed again. */
    @Synchronized
    fun reset() {
        val seed = gson.fromJson(seedFile.readText(), Seed::class.java)
        users = seed.users
        shops = seed.shops
        orders = seed.orders.toMutableList()
        nextDetailId = 1
        orders.forEach { order -> order.details.forEach { it.id = nextDetailId++ } }
        clientTokens.clear()
        userTokens.clear()
        codes.clear()
        requests.clear()
    }

    @Synchronized
    fun smsCode(phone: String): String? = codes[phone]

    /** Signs the phone's owner in, as Account/login does, and gives the token. */
    @Synchronized
    fun signIn(phone: String): String = ("user-" + UUID.randomUUID()).also { userTokens[it] = phone }

    @Synchronized
    fun user(phone: String): User? = users.find { it.phone == phone }

    @Synchronized
    fun order(id: Int): Order? = orders.find { it.id == id }

    @Synchronized
    private fun serve(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath.trimEnd('/')
        requests.add("${request.method} $path")
        val body = request.body.readUtf8()
        val query = { name: String -> url.queryParameter(name) }
        val answer = when {
            path == "/connect/token" -> token(form(body))
            path.startsWith("/Users/photo/") -> return photo(path.removePrefix("/Users/photo/"))
            else -> {
                val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
                val phone = userTokens[token]
                when {
                    path.startsWith("/Account/") && (phone != null || token in clientTokens) -> account(path, json(body))
                    phone == null -> Answer(401, null)
                    else -> shopper(request.method!!, path, query, json(body), phone)
                }
            }
        }
        val response = MockResponse().setResponseCode(answer.status)
        return if (answer.body == null) response
        else response.setHeader("Content-Type", "application/json").setBody(gson.toJson(answer.body))
    }

    private fun token(form: Map<String, String>): Answer {
        // Only grant_type and a non-empty client_id are checked here: any client_secret, or none,
        // is accepted, and a wrong grant_type gets "invalid_request". An OAuth 2.0 token endpoint
        // must authenticate a client-credentials client and answers an unknown grant type with
        // "unsupported_grant_type".
        if (form["grant_type"] != "client_credentials" || form["client_id"].isNullOrEmpty()) {
            return Answer(400, mapOf("error" to "invalid_request"))
        }
        val token = "client-" + UUID.randomUUID()
        clientTokens.add(token)
        return Answer(200, mapOf("access_token" to token, "token_type" to "Bearer", "expires_in" to 3600))
    }

    private fun account(path: String, body: JsonObject): Answer {
        val username = body.text("username")
        return when (path) {
            "/Account/user" -> {
                if (users.none { it.phone == username }) return status(404, "No shopper has this phone number")
                val code = "%04d".format(Random.nextInt(10000))
                codes[username!!] = code
                println("SMS to +$username: your code is $code")
                status(200)
            }
            "/Account/login" -> {
                if (username == null || codes[username] == null || codes[username] != body.text("code")) {
                    return status(400, "The code is wrong")
                }
                codes.remove(username)
                Answer(200, mapOf("accessToken" to signIn(username), "httpStatusCode" to 200))
            }
            else -> status(404, "Not found")
        }
    }

    private fun shopper(method: String, path: String, query: (String) -> String?, body: JsonObject, phone: String): Answer {
        val user = user(phone)!!
        val mine = orders.filter { it.shopper == phone }
        val myDetail = { id: Int? -> mine.flatMap { order -> order.details.map { order to it } }.find { it.second.id == id } }
        return when ("$method $path") {
            "GET /Users/profile" ->
                Answer(200, mapOf("name" to user.name, "phoneNumber" to user.phone, "imageUrl" to user.imageUrl, "httpStatusCode" to 200))
            "PATCH /Users" -> {
                val image = body.getAsJsonObject("image") ?: return status(400, "No image")
                val name = image.text("imageName") ?: return status(400, "No image name")
                user.photo = try {
                    Base64.getDecoder().decode(image.text("content") ?: "")
                } catch (e: IllegalArgumentException) {
                    return status(400, "The image is not Base64")
                }
                user.imageUrl = "${url}Users/photo/${user.phone}/$name"
                status(200)
            }
            "GET /Shopper/Orders" -> {
                val history = query("ForHistory").toBoolean()
                val list = page(mine.filter { isFinished(it) == history }.sortedBy { it.id }, query)
                Answer(200, mapOf("orders" to list.map { orderJson(it) }, "httpStatusCode" to 200))
            }
            "GET /Shopper/OrderDetails" -> {
                val order = mine.find { it.id == query("orderId")?.toIntOrNull() } ?: return status(404, "No such order")
                val productsPrice = order.details.sumOf { fullPrice(order, it) }
                Answer(200, mapOf(
                    "cardNumber" to order.cardNumber, "totalPrice" to productsPrice + order.deliveryFee,
                    "orderPrice" to productsPrice, "comment" to order.comment, "discountPrice" to 0.0,
                    "shopCardNumber" to order.shopCardNumber, "httpStatusCode" to 200,
                    "details" to order.details.map { detailJson(order, it) }))
            }
            "PUT /Shopper/order-accepted", "PUT /Shopper/order-collected" -> {
                val order = mine.find { it.id == query("orderId")?.toIntOrNull() } ?: return status(404, "No such order")
                order.orderStatus = if (path.endsWith("accepted")) "Collecting" else "Collected"
                status(200)
            }
            "PUT /Shopper/attach-order" -> {
                val order = orders.find { it.id.toLong() == query("orderId")?.toLongOrNull() } ?: return status(404, "No such order")
                if (order.shopper != null && order.shopper != phone) return status(400, "The order has another shopper")
                order.shopper = phone
                status(200)
            }
            "PUT /Shopper/edit-order-detail" -> {
                val (_, detail) = myDetail(body.number("orderDetailId")?.toInt()) ?: return status(404, "No such item")
                detail.quantity = body.number("quantity")?.toInt() ?: detail.quantity
                detail.fullPrice = body.number("price")?.toDouble() ?: detail.fullPrice
                detail.comment = body.text("comment")
                status(200)
            }
            "POST /Shopper/check-order-detail", "POST /Shopper/uncheck-order-detail" -> {
                val (_, detail) = myDetail(query("orderDetailId")?.toIntOrNull()) ?: return status(404, "No such item")
                detail.checked = path.endsWith("/check-order-detail")
                status(200)
            }
            "POST /Shopper/create-order-detail" -> {
                val order = mine.find { it.id == body.number("orderId")?.toInt() } ?: return status(404, "No such order")
                val productId = body.number("productId")?.toInt()
                if (product(order, productId) == null) return status(404, "The shop has no such product")
                order.details.add(Detail().apply {
                    id = nextDetailId++
                    this.productId = productId!!
                    quantity = body.number("quantity")?.toInt() ?: 1
                    comment = body.text("comment")
                })
                status(200)
            }
            "POST /Shopper/create-incomplete-order-detail" -> {
                val order = mine.find { it.id == body.number("orderId")?.toInt() } ?: return status(404, "No such order")
                order.details.add(Detail().apply {
                    id = nextDetailId++
                    name = body.text("productName")
                    sellType = body.text("sellType")
                    price = body.number("price")?.toDouble()
                    quantity = body.number("quantity")?.toInt() ?: 1
                    fullPrice = body.number("fullPrice")?.toDouble()
                    comment = body.text("comment")
                })
                status(200)
            }
            "POST /Shopper/swap-order-detail" -> {
                val (order, detail) = myDetail(body.number("orderDetailId")?.toInt()) ?: return status(404, "No such item")
                val product = product(order, body.number("productId")?.toInt()) ?: return status(404, "The shop has no such product")
                detail.productId = product.id
                detail.quantity = body.number("quantity")?.toInt() ?: detail.quantity
                detail.checked = false
                detail.fullPrice = null
                detail.comment = null
                status(200)
            }
            "DELETE /Shopper/order-detail-delete" -> {
                val (order, detail) = myDetail(query("orderDetailId")?.toIntOrNull()) ?: return status(404, "No such item")
                order.details.remove(detail)
                status(200)
            }
            "GET /Shopper/products" -> {
                val shop = shops.find { it.id == query("ShopId")?.toIntOrNull() } ?: return status(404, "No such shop")
                val name = query("Name").orEmpty().trim()
                val found = page(shop.products.filter { it.name.contains(name, ignoreCase = true) || it.barCode == name }, query)
                Answer(200, mapOf("products" to found.map { productJson(it) }, "httpStatusCode" to 200))
            }
            else -> status(404, "Not found")
        }
    }

    private fun photo(rest: String): MockResponse {
        val photo = users.find { rest.startsWith(it.phone + "/") }?.photo ?: return MockResponse().setResponseCode(404)
        return MockResponse().setBody(Buffer().write(photo))
    }

    /** The slice that the Page (from 1) and Limit query values choose. */
    private fun <T> page(items: List<T>, query: (String) -> String?): List<T> {
        val limit = query("Limit")?.toIntOrNull() ?: 20
        val page = query("Page")?.toIntOrNull() ?: 1
        return items.drop(((page - 1).toLong() * limit).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()).take(limit)
    }

    /** Whether the order belongs to the history list rather than the active one. */
    fun isFinished(order: Order) = order.orderStatus in listOf("Collected", "Delivered", "Cancelled")

    private fun product(order: Order, id: Int?) = shops.find { it.id == order.shopId }?.products?.find { it.id == id }

    private fun fullPrice(order: Order, detail: Detail) =
        detail.fullPrice ?: ((detail.price ?: product(order, detail.productId)?.price ?: 0.0) * detail.quantity)

    private fun orderJson(order: Order) = mapOf(
        "id" to order.id, "shopId" to order.shopId, "orderStatus" to order.orderStatus,
        "customerName" to order.customerName, "customerPhone" to order.customerPhone,
        "deliveryAddress" to order.deliveryAddress, "shopName" to shops.find { it.id == order.shopId }?.name,
        "shopImageUrl" to "${url}images/shop${order.shopId}.png", "createDate" to order.createDate,
        "totalPrice" to order.details.sumOf { fullPrice(order, it) } + order.deliveryFee,
        "productsCount" to order.details.size, "communicationType" to order.communicationType,
        "comment" to order.comment, "deliveryFee" to order.deliveryFee)

    private fun detailJson(order: Order, detail: Detail): Map<String, Any?> {
        val product = product(order, detail.productId)
        return mapOf(
            "id" to detail.id, "productId" to detail.productId, "productName" to (product?.name ?: detail.name),
            "productImageUrl" to product?.let { "${url}images/product${it.id}.png" },
            "productSellType" to (product?.sellType ?: detail.sellType),
            "productPrice" to (product?.price ?: detail.price ?: 0.0), "productFullPrice" to fullPrice(order, detail),
            "categoryId" to (product?.categoryId ?: 0), "category" to (product?.category ?: "Other"),
            "comment" to detail.comment, "productQuantity" to detail.quantity, "barCode" to (product?.barCode ?: ""),
            "checked" to detail.checked,
            "alternativeProducts" to (product?.alternatives ?: emptyList()).mapNotNull { product(order, it) }.map { productJson(it) })
    }

    private fun productJson(product: Product) = mapOf(
        "id" to product.id, "name" to product.name, "price" to product.price,
        "imageUrl" to "${url}images/product${product.id}.png")

    /** Outcomes travel as httpStatusCode in a 200 response's body, where the app reads them. */
    private fun status(code: Int, message: String? = null) =
        Answer(200, mapOf("httpStatusCode" to code, "userMessage" to message))

    private fun json(body: String): JsonObject =
        if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)

    private fun form(body: String) = body.split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun JsonObject.text(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.number(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asNumber
}
