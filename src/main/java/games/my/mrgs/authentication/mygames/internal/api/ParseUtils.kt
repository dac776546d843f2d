/*
 * Turns a user JSON object returned by the server into an MRGSUser, built through AuthUser under
 * the "mygames" provider. parseUser reads the id and the "profile_fields" object. It hands full
 * name, gender and birth date to private helpers. Each helper returns an empty string or a fixed
 * label, never null, when a field is missing or malformed.
 */
package games.my.mrgs.authentication.mygames.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthUser
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object ParseUtils {

    fun parseUser(data: JSONObject): MRGSUser {
        val id = data.optString("user_id", "-1")
        // A missing profile object is replaced by an empty one, so every field below falls back to
        // its default.
        val profile = data.optJSONObject("profile_fields") ?: JSONObject()
        return AuthUser.builder(id, "mygames")
            .withNickName(profile.optString("nickname", ""))
            .withFirstName(profile.optString("first_name", ""))
            .withLastName(profile.optString("last_name", ""))
            .withFullName(parseFullName(profile))
            .withGender(parseGender(profile))
            .withBirthDate(parseBirthday(profile))
            .build()
    }

    private fun parseFullName(profile: JSONObject): String {
        // A full name is built only when both parts are present; first name "Ann" with no last
        // name yields "".
        val firstName = profile.optString("first_name", "").takeIf { it.isNotEmpty() } ?: return ""
        val lastName = profile.optString("last_name", "").takeIf { it.isNotEmpty() } ?: return ""
        return "$firstName $lastName"
    }

    private fun parseBirthday(profile: JSONObject): String {
        // Empty values and the all-zero date "0000-00-00" give "". Any other value is reformatted
        // from year-month-day to day.month.year, so "1990-04-15" becomes "15.04.1990".
        return profile.optString("birthday")
            .takeIf { it.isNotEmpty() && it != "0000-00-00" }
            ?.let { value ->
                try {
                    val date: Date? = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(value)
                    val format: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
                    date?.let { format.format(it) }
                } catch (ex: Exception) {
                    // A parse failure is logged and becomes null, which the elvis below turns into
                    // "".
                    MRGSLog.error("ParseUtils#parseBirthday failed: $ex")
                    null
                }
            }
            ?: ""
    }

    private fun parseGender(profile: JSONObject): String {
        // A missing key counts as "u". Any code other than "m" or "u", including an empty string,
        // maps to "female".
        val gender = profile.optString("gender", "u")
        return when (gender) {
            "m" -> {
                "male"
            }
            "u" -> {
                "unknown"
            }
            else -> {
                "female"
            }
        }
    }
}
