/*
 * Wraps a non-null encoding name and gives it value semantics: equality, hashing and the string
 * form all come from that one string, so two instances with the same name work interchangeably as
 * map or set keys.
 */
package encoding;

/** Named encoding, compared by its name. */
public final class EncodingName {

    public final String name;

    //-------------------------------------------------------

    public EncodingName(String name){

        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    //---------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EncodingName)) return false;

        EncodingName encoding = (EncodingName) o;
        return name.equals(encoding.name);
    }

    @Override
    public int hashCode() {
        // XOR with a fixed constant keeps equal names hashing equally, as equals requires.
        final int prime = 1000003;
        int result = name.hashCode();
        return result ^ prime;
    }

    @Override
    public String toString() {
        return "Encoding{" +
                "name=\"" + name + "\"" +
                '}';
    }

}
