/*
 * Stand-in for the hospital's API, which can't be had here: a small HTTP server on loopback whose
 * data (users, hospital, stations and queues, rooms, languages) is read from a JSON file (data.json
 * beside this file). Authen/Login checks the user, password and station code and issues a new token
 * (the user's earlier token dies); SelfService/GetStationList and SubmitQueue_V2 need a live token,
 * else 9001; SubmitQueue_V2 issues the next number of the chosen queue. Config/hp/ serves the
 * language list and files, logo/ the logo image. "{base}" in the data stands for this server's URL.
 */
package hospitalapi

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class HospitalApiServer(private val dataFile: File, port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"
    private val data: JsonObject =
        JsonParser.parseString(dataFile.readText().replace("{base}", baseUrl)).asJsonObject
    private val tokens = HashMap<String, String>()         // token -> login name
    private val issued = HashMap<String, Int>()            // queue key -> tickets issued

    init {
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", (e.message ?: "error").toByteArray())
            }
        }
    }

    fun start(): HospitalApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            path.endsWith("/Authen/Login") -> json(exchange, login(JsonParser.parseString(body).asJsonObject))
            path.endsWith("/SelfService/GetStationList") -> json(exchange, withToken(exchange) { stationList() })
            path.endsWith("/SelfService/SubmitQueue_V2") ->
                json(exchange, withToken(exchange) { submitQueue(JsonParser.parseString(body).asJsonObject) })
            path.endsWith("/Config/hp/language.json") -> json(exchange, languageList())
            path.contains("/Config/hp/") -> {
                val code = path.substringAfterLast('/').removeSuffix(".json")
                val language = languages().firstOrNull { it.str("code") == code }
                if (language == null) send(exchange, 404, "text/plain", "not found".toByteArray())
                else json(exchange, language.getAsJsonObject("file"))
            }
            path.startsWith("/logo/") -> send(exchange, 200, "image/png", File(dataFile.parentFile, "logo.png").readBytes())
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun login(request: JsonObject): JsonObject {
        val user = data.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull {
            it.str("login_name") == request.str("login_name") && it.str("password") == request.str("password") &&
                it.str("station_code") == request.str("station_code")
        } ?: return result("1001", data.str("login_refused"))
        tokens.values.removeAll { it == user.str("login_name") }
        val token = UUID.randomUUID().toString()
        tokens[token] = user.str("login_name")
        val hospital = data.getAsJsonObject("hospital")
        return result("0000", "success").apply {
            for (key in listOf("user_name", "station_name", "room_name", "parameter")) addProperty(key, user.str(key))
            addProperty("receipt_amount", user.get("receipt_amount").asInt)
            addProperty("queue_number_type", user.get("queue_number_type").asInt)
            addProperty("user_token", token)
            addProperty("hospital_name", hospital.str("name"))
            addProperty("hospital_logo", hospital.str("logo"))
            addProperty("print_logo", hospital.str("print_logo"))
        }
    }

    private fun withToken(exchange: HttpExchange, answer: () -> JsonObject): JsonObject =
        if (tokens.containsKey(exchange.requestHeaders.getFirst("X-QueqHospital-UserToken") ?: "")) answer()
        else result("9001", data.str("session_expired"))

    private fun stationList(): JsonObject =
        result("0000", "success").apply { add("station_list", data.getAsJsonArray("stations")) }

    private fun submitQueue(request: JsonObject): JsonObject {
        val stationId = request.get("station_id").asInt
        val station = data.getAsJsonArray("stations").map { it.asJsonObject }
            .firstOrNull { it.get("station_id").asInt == stationId }
        val queue = station?.getAsJsonArray("queue_self_list")?.map { it.asJsonObject }?.firstOrNull {
            it.str("code") == request.str("code") && it.get("queue_type_id").asInt == request.get("queue_type_id").asInt
        } ?: return result("2001", data.str("queue_not_found"))
        val key = "$stationId/${queue.str("code")}"
        val waiting = issued[key] ?: 0
        issued[key] = waiting + 1
        val number = queue.str("code") + String.format("%03d", waiting + 1)
        val roomId = queue.get("room_id").asInt
        val now = Date()
        return result("0000", "success").apply {
            addProperty("queue_number", number)
            addProperty("queue_waiting", waiting)
            addProperty("queue_date", SimpleDateFormat("yyyy-MM-dd").format(now))
            addProperty("queue_time", SimpleDateFormat("HH:mm:ss").format(now))
            addProperty("station_name", station.str("station_name"))
            addProperty("room_id", roomId)
            addProperty("room_name", data.getAsJsonObject("rooms").str(roomId.toString()))
            addProperty("qr_url", "$stationId-$number-${now.time}")
            addProperty("receipt_desc", "")
            for (key2 in listOf("ref_number_hn", "ref_number_vn", "citizen_id", "phone_num")) addProperty(key2, request.str(key2))
        }
    }

    private fun languageList(): JsonObject = JsonObject().apply {
        add("lang", JsonArray().apply {
            for (language in languages()) add(JsonObject().apply {
                for (key in listOf("code", "label")) addProperty(key, language.str(key))
                addProperty("version", language.getAsJsonObject("file").str("version"))
                addProperty("link", "$baseUrl/Hospital20_V2/Config/hp/${language.str("code")}.json")
            })
        })
    }

    private fun languages() = data.getAsJsonArray("languages").map { it.asJsonObject }

    private fun result(code: String, message: String) = JsonObject().apply {
        addProperty("return_code", code)
        addProperty("return_message", message)
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""

    private fun json(exchange: HttpExchange, answer: JsonObject) =
        send(exchange, 200, "application/json; charset=utf-8", Gson().toJson(answer).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
