/*
 * Marks a network source as a telephony provider without adding any members.
 */
package app.measurement.contracts;

import app.telephony.NetworkSource;

public interface TelephonyProvider extends NetworkSource {
}
