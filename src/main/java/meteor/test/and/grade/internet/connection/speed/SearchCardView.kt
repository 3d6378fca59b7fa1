package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.cardview.widget.CardView

import app.coverage.map.ui.CitySearchAdapter
import search.ui.ClearButtonWatcher
import search.ui.SearchEditorActionListener
import search.ui.SearchItemClickListener

/**
 * Card wrapping an autocomplete search field plus clear and exit buttons, styled from XML
 * attributes.
 */
class SearchCardView : CardView {
    /**
     * The hint text for the search view (attached via xml).
     */
    var hintText: String = ""
        set(value) {
            // Each setter writes straight to the inner text view, so it can only run after the
            // layout is inflated in the constructor.
            field = value
            (findCachedView(R.id.searchTextView) as AppCompatAutoCompleteTextView).setHint(field)
        }

    /**
     * The text color value of the search autocomplete search text.
     */
    var textColor = Color.BLACK
        set(value) {
            field = value
            (findCachedView(R.id.searchTextView) as AppCompatAutoCompleteTextView).setTextColor(field)
        }

    /**
     * The hint text's color value for the search autocomplete search text.
     */
    var hintTextColor = Color.DKGRAY
        set(value) {
            field = value
            (findCachedView(R.id.searchTextView) as AppCompatAutoCompleteTextView).setHintTextColor(field)
        }

    /**
     * The custom subclass of [CitySearchAdapter] used as the autocomplete adapter for
     * the search text view.
     */
    var adapter: CitySearchAdapter? = null
        set(value) {
            field = value
            (findCachedView(R.id.searchTextView) as AppCompatAutoCompleteTextView).setAdapter(field)
        }

    /**
     * Lambda invoked when the close button is clicked ([R.id.exitButton]).
     */
    var closeClick: (() -> Unit)? = null

    /**
     * Lambda invoked when the user clicks an item in the dropdown of the autocomplete
     * search text view ([R.id.searchTextView]) via. [setOnItemClickListener].
     */
    var itemClick: ((item: Any?) -> Unit)? = null

    /**
     * Lambda invoked when the user's keyboard search (close) button is clicked via.
     * [setOnEditorActionListener].
     */
    var editorActionListener: ((v: TextView?, actionId: Int, event: KeyEvent?) -> Unit)? = null

    /**
     * Inflation comes first because the listeners and attribute setters below all look up child
     * views.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        FrameLayout.inflate(context, R.layout.layout_search_view, this)
        (findCachedView(R.id.searchTextView) as AppCompatAutoCompleteTextView).setOnEditorActionListener(SearchEditorActionListener(this))
        (findCachedView(R.id.searchTextView) as AppCompatAutoCompleteTextView).onItemClickListener = SearchItemClickListener(this)
        (findCachedView(R.id.searchTextView) as AppCompatAutoCompleteTextView).addTextChangedListener(ClearButtonWatcher(this))
        (findCachedView(R.id.exitButton) as ImageButton).setOnClickListener { closeClick?.invoke() }
        (findCachedView(R.id.clearButton) as ImageButton).setOnClickListener { clearText() }
        context.obtainStyledAttributes(attrs, R.styleable.SearchCardView, 0, 0).apply {
            // Attribute indices: 0 hint text, 1 text color, 2 hint text color.
            if (hasValue(0)) {
                // hasValue guards the non-null assertion; without the attribute the hint stays
                // empty.
                hintText = getString(0)!!
            }
            // The current value is the fallback, so the setter always runs and pushes the colour
            // to the text view even without the attribute.
            textColor = getColor(1, textColor)
            hintTextColor = getColor(2, hintTextColor)
            this@SearchCardView.setBackgroundColor(this@SearchCardView.resources.getColor(android.R.color.transparent))
            // The typed array must not be used after recycling.
            recycle()
        }
    }

    fun clearText() {
        if ((findCachedView(R.id.searchTextView) as AppCompatAutoCompleteTextView?) != null) {
            (findCachedView(R.id.searchTextView) as AppCompatAutoCompleteTextView).setText("")
        }
    }

    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        when(visibility) {
            // Hiding this card or an ancestor empties the query, while becoming visible keeps the
            // text.
            View.INVISIBLE, View.GONE -> clearText()
        }
    }

    /**
     * Views already looked up by id.
     */
    var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(ids: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null lookup is retried on the next call rather than staying cached as missing.
        var view = viewCache!![ids]
        if(view == null) {
            view = findViewById(ids)
            viewCache!![ids] = view
        }
        return view
    }
}
