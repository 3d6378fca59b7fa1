@file:JvmName("SdkHelpers")
@file:JvmMultifileClass

package app.sdk.helpers

import com.raltatia.datacollection.measurements.invariable.AccountingFields
import java.util.Locale

fun getAccountingField(entry: String): AccountingFields.AccountingField {
    // The entry must contain '='; without it indexOf is -1 and substring throws. The prefix is
    // upper-cased with the default locale and must name an AccountingField, so "abc=1" looks up
    // "ABC".
    return AccountingFields.AccountingField.valueOf(entry.substring(0, entry.indexOf("=")).uppercase(Locale.getDefault()))
}
