/*
 * Backs a city search list: CityFilter picks cities from cityListFilter.cities, orders them using
 * targetLocation, and passes the result to publishResults, which copies it into filteredCityList
 * and refreshes the adapter. getCount, getItem and getView all read filteredCityList instead of
 * the list given to ArrayAdapter, so no rows show until a filter pass has published.
 */
package app.coverage.map.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import meteor.test.and.grade.internet.connection.speed.R
import app.coverage.City
import app.coverage.CityList
import app.coverage.CityNameFilter
import app.coverage.LatLngComparator

class CitySearchAdapter(
  context: Context,
  private val cityListFilter : CityList
) : ArrayAdapter<City>(context,
  R.layout.search_view_result_row, cityListFilter.cities) {

  private val lock = Any()
  /**
   * Starts empty and changes only in publishResults, which clears it and refills it in place.
   */
  private val filteredCityList = ArrayList<City>()

  /**
   * Each filtering pass reads this when it sorts, so a new location only changes the order of
   * later passes.
   */
  var targetLocation = LatLng(0.0, 0.0)

  override fun getCount(): Int = filteredCityList.size
  /**
   * Each call builds a new CityFilter.
   */
  override fun getFilter(): Filter = CityFilter()
  override fun getItem(position: Int): City = filteredCityList[position]

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // Uses the recycled row when one is given; otherwise it inflates with attachToRoot false,
    // because the list attaches the row itself.
    val v = convertView ?: LayoutInflater.from(parent.context)
      .inflate(R.layout.search_view_result_row, parent, false)

    val cityNameTextView: TextView = v.findViewById(R.id.cityNameTextView)
    val countryNameTextView: TextView = v.findViewById(R.id.countryNameTextView)

    val city: City = filteredCityList[position]
    cityNameTextView.text = city.name
    countryNameTextView.text = city.label

    return v
  }


  inner class CityFilter : Filter() {

    override fun convertResultToString(resultValue: Any?): CharSequence {
      return (resultValue as City).name
    }

     override fun performFiltering(constraint: CharSequence?): FilterResults {
      "performFiltering() called with: constraint = $constraint"
      // The query is lowercased with Locale.US and trimmed, so "  Paris " becomes "paris" before
      // CityNameFilter gets it.
      val searchString = constraint.toString().lowercase(Locale.US).trim()
       val newList = mutableListOf<City>()
       // Reads cities while holding lock; no other code shown takes this lock.
       synchronized(lock) {
         newList.addAll(
               cityListFilter.cities
               .asSequence()
               .filter(CityNameFilter(searchString))
                 .sortedWith(LatLngComparator(targetLocation))
             .toList())
       }
      val filterResult = FilterResults().apply {
        values = newList
        count = newList.size
      }

      "performFiltering() returned: $filterResult"
      return filterResult
    }

    override fun publishResults(searchString: CharSequence?, result: FilterResults) {
      "publishResults searchString: $searchString result: ${result.count}"
      // Refilled in place, so getCount, getItem and getView see the new results once
      // notifyDataSetChanged runs.
      filteredCityList.clear()
      filteredCityList.addAll(result.values as ArrayList<City>)
      notifyDataSetChanged()
    }
  }
}
