package app.coverage.data

import android.content.Context
import app.coverage.City
import meteor.test.and.grade.internet.connection.speed.R
import org.json.JSONArray

/**
 * Reads the city list bundled as R.raw.cities: a JSON array of
 * {name, asciiName, countryName, region, latitude, longitude}.
 */
class ContextHolder(private val context: Context) : CityRepository {

    override fun getCities(): ArrayList<City> {
        val json = context.resources.openRawResource(R.raw.cities).bufferedReader().use { it.readText() }
        val array = JSONArray(json)
        val cities = ArrayList<City>(array.length())
        for (i in 0 until array.length()) {
            val o = array.getJSONObject(i)
            cities.add(City(o.optString("countryName"), o.getString("name"), o.optString("asciiName", o.getString("name")),
                o.optString("region"), o.getDouble("latitude"), o.getDouble("longitude")))
        }
        return cities
    }
}
