/*
 * Pairs a title with a message; showForView reads it from a view's tag.
 */
package app.monster.dialog;

public class DialogText {
    public String title;
    public String message;

    public DialogText(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
