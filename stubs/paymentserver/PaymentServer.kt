/*
 * Stand-in for the payment gateway's server, which can't be reached here: it answers in process
 * from one data file, payment-server.json beside it (the merchant's payment options and settings,
 * the users' saved options, the offers, card BIN facts, UPI handles, wallet accounts and which option
 * images are SVG), and works out offers, EMI amounts, checks, deletes and image names from it. Its
 * sign-in takes the phone without an OTP.
 * A payment through it always ends unpaid.
 */
package paymentserver

import kotlin.math.pow
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONObject

class PaymentServer(private val data: JSONObject) {
    /** The merchant's payment modes, each with its options. */
    fun paymentOptions(): JSONArray = data.getJSONArray("paymentModes")

    /** The saved options of the user the vault token belongs to; none for any other token. */
    fun savedOptions(token: String?): JSONArray = user { it.optString("token") == token }?.getJSONArray("savedOptions") ?: JSONArray()

    /** Answers a payment request unpaid. */
    fun pay(request: JSONObject): JSONObject =
        JSONObject().put("status", "failure").put("message", "Payment not made").put("request", request)

    /** The merchant's settings: saved options (quick pay) on, and the closed-loop wallet as a second mode. */
    fun merchant(): JSONObject = data.getJSONObject("merchant")

    /** The vault sign-in, without an OTP: the token of the user with the phone; none for a phone no user has. */
    fun signIn(phone: String?): String? = user { it.optString("phone") == phone }?.getString("token")

    /** The closed-loop wallet (name and balance) of the user the vault token belongs to, if the user has one. */
    fun closedLoopWallet(token: String?): JSONObject? = user { it.optString("token") == token }?.optJSONObject("closedLoopWallet")

    /**
     * Validates the offers of a payment category for an order amount: among the category's offers whose
     * minimum amount the order reaches, the one with the largest discount (a flat amount, or a percent of
     * the amount up to its max discount); else the reason no offer applies.
     */
    fun validateOffer(category: String?, amount: Double): JSONObject {
        val offers = data.getJSONArray("offers")
        val ofCategory = (0 until offers.length()).map { offers.getJSONObject(it) }.filter { it.getString("category") == category }
        val best = ofCategory.filter { amount >= it.optDouble("minAmount", 0.0) }
            .map { JSONObject(it.toString()).put("discount", discount(it, amount)) }
            .maxByOrNull { it.getDouble("discount") }
        return when {
            best != null -> JSONObject().put("offer", best)
            ofCategory.isEmpty() -> JSONObject().put("reason", "No offer on this payment option")
            else -> JSONObject().put("reason", "The offer needs an order of at least ${ofCategory.minOf { it.getDouble("minAmount") }}")
        }
    }

    private fun discount(offer: JSONObject, amount: Double): Double =
        if (offer.has("flat")) offer.getDouble("flat")
        else minOf(amount * offer.getDouble("percent") / 100, offer.optDouble("maxDiscount", amount))

    private fun user(match: (JSONObject) -> Boolean): JSONObject? {
        val users = data.getJSONArray("users")
        return (0 until users.length()).map { users.getJSONObject(it) }.firstOrNull(match)
    }

    /** The BIN facts of the longest listed prefix the card number starts with; none if no prefix fits. */
    fun binInfo(cardNumber: String): JSONObject? {
        val bins = data.getJSONArray("bins")
        return (0 until bins.length()).map { bins.getJSONObject(it) }
            .filter { cardNumber.startsWith(it.getString("prefix")) }.maxByOrNull { it.getString("prefix").length }
    }

    /**
     * The monthly EMI and the interest of each listed tenure on the amount, rounded to the paisa:
     * EMI = P*r*(1+r)^n/((1+r)^n-1) with r the tenure's yearly rate/12/100 (r = 0: P/n, a no-cost EMI),
     * interest = EMI*n - P. Keyed by tenure code; unknown codes are left out.
     */
    fun calculateEmi(amount: Double, codes: List<String?>): JSONObject {
        val answer = JSONObject()
        tenures(paymentOptions()).filter { it.getString("code") in codes }.forEach {
            val n = it.getInt("months")
            val r = it.getDouble("interestRate") / 12 / 100
            val emi = if (r == 0.0) amount / n else amount * r * (1 + r).pow(n) / ((1 + r).pow(n) - 1)
            answer.put(it.getString("code"), JSONObject().put("emi", roundToPaise(emi)).put("interest", roundToPaise(emi * n - amount)))
        }
        return answer
    }

    /** Every tenure (an entry with months) among the options, their banks and their tenures. */
    private fun tenures(options: JSONArray?): List<JSONObject> = (0 until (options?.length() ?: 0)).map { options!!.getJSONObject(it) }
        .flatMap { if (it.has("months")) listOf(it) else tenures(it.optJSONArray("options") ?: it.optJSONArray("banks") ?: it.optJSONArray("tenures")) }

    private fun roundToPaise(amount: Double) = (amount * 100).roundToLong() / 100.0

    /**
     * Checks by rule: a UPI id is name@handle with a handle the data lists; a phone number is 10
     * digits and registered with the wallet (bank code) in the data.
     */
    fun verify(bankCode: String?, phoneOrVpa: String): Boolean {
        val handle = Regex("[\\w.-]+@(\\w+)").matchEntire(phoneOrVpa)?.groupValues?.get(1)
        if (handle != null) return strings("upiHandles").contains(handle)
        return phoneOrVpa.matches(Regex("\\d{10}")) && strings("walletAccounts").contains("$bankCode:$phoneOrVpa")
    }

    /** The file name of an option's image: its code in lower case, .svg for the codes the data lists as SVG, else .png. */
    fun imageName(code: String): String = code.lowercase() + if (code in strings("svgImages")) ".svg" else ".png"

    private fun strings(key: String): List<String> = data.getJSONArray(key).let { list -> (0 until list.length()).map { list.getString(it) } }

    /**
     * Deletes a saved option of the user the vault token belongs to: a card ("cc"/"dc") known by its
     * card token, any other option by its payment code. Null once deleted, else why nothing was.
     */
    fun deleteSavedOption(token: String?, id: String?): String? {
        val saved = user { it.optString("token") == token }?.getJSONArray("savedOptions") ?: return "No saved options for this user"
        val index = (0 until saved.length()).firstOrNull {
            val option = saved.getJSONObject(it)
            id == option.optString(if (option.getString("paymentType") in listOf("cc", "dc")) "token" else "paymentCode")
        } ?: return "This saved option was not found"
        saved.remove(index)
        return null
    }

    companion object {
        fun load(): PaymentServer = PaymentServer(
            JSONObject(PaymentServer::class.java.getResourceAsStream("payment-server.json")!!.bufferedReader().readText())
        )
    }
}
