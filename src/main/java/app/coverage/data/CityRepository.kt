package app.coverage.data

import app.coverage.City

/**
 * The cities the coverage map's search offers.
 */
interface CityRepository {
    fun getCities(): ArrayList<City>
}
