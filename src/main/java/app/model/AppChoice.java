/*
 * Holds one app_choice row, an app name and its stored position.
 */
package app.model;

public class AppChoice {

    public String name;
    public int position;

    public AppChoice(String name, int position) {
        this.name = name;
        this.position = position;
    }


}
