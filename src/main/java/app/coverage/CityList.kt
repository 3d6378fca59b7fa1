/*
 * Wraps a list of cities in one named type.
 */
package app.coverage

class CityList(val cities: List<City>)
