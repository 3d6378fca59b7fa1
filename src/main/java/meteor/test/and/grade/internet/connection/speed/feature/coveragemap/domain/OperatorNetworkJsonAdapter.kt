/*
 * Converts OperatorNetwork to and from JSON with Moshi. Writing emits all six fields in a fixed
 * order. Reading matches keys by index, skips unknown ones and rejects a null or missing networkId
 * or name. It also notes which optional strings appeared in a bit mask. The object is then built
 * through a cached constructor that takes the mask, so absent optional fields get their
 * empty-string defaults.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OperatorNetworkJsonAdapter(moshi: Moshi) : JsonAdapter<OperatorNetwork>() {
    /**
     * The indices 0 to 5 that selectName returns follow this order and pick the branches in
     * fromJson.
     */
    val options: JsonReader.Options = JsonReader.Options.of("networkId", "name", "hexColor", "twitterHandle", "logoUrlSmall", "logoUrlLarge")

    val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "networkId")

    val nameAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "name")

    val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "hexColor")

    override fun toString(): String {
        return "GeneratedJsonAdapter(OperatorNetwork)"
    }

    /**
     * A null value is written as JSON null; otherwise all six fields are written, even when they
     * hold empty defaults.
     */
    override fun toJson(writer: JsonWriter, value: OperatorNetwork?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("networkId")
        intAdapter.toJson(writer, value.networkId)
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("hexColor")
        stringAdapter.toJson(writer, value.hexColor)
        writer.name("twitterHandle")
        stringAdapter.toJson(writer, value.twitterHandle)
        writer.name("logoUrlSmall")
        stringAdapter.toJson(writer, value.logoUrlSmall)
        writer.name("logoUrlLarge")
        stringAdapter.toJson(writer, value.logoUrlLarge)
        writer.endObject()
    }

    /**
     * Caches the reflected constructor after the first fromJson; concurrent first calls may each
     * look it up and store it, and each lookup finds the same constructor.
     */
    @Volatile
    var constructorRef: Constructor<OperatorNetwork>? = null

    override fun fromJson(reader: JsonReader): OperatorNetwork {
        var networkId: Int? = null
        var name: String? = null
        var hexColor: String? = null
        var twitterHandle: String? = null
        var logoUrlSmall: String? = null
        var logoUrlLarge: String? = null
        // All bits start set, and a set bit makes the constructor use that parameter's default;
        // each optional field found clears its bit (hexColor 2, twitterHandle 3, logoUrlSmall 4,
        // logoUrlLarge 5). With only networkId, name and hexColor present, the mask ends as
        // 0xFFFFFFFB, so the other three strings become empty.
        var mask = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    networkId = intAdapter.fromJson(reader)
                    if (networkId == null) {
                        // An explicit JSON null for a required field fails here, while an absent
                        // key fails later through missingProperty.
                        throw Util.unexpectedNull("networkId", "networkId", reader)
                    }
                }
                1 -> {
                    name = nameAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    hexColor = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFBL.toInt()
                }
                3 -> {
                    twitterHandle = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7L.toInt()
                }
                4 -> {
                    logoUrlSmall = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEFL.toInt()
                }
                5 -> {
                    logoUrlLarge = stringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDFL.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<OperatorNetwork>? = this.constructorRef
        val constructor_0: Constructor<OperatorNetwork>
        if (localConstructor == null) {
            // The six properties are followed by the Int mask and the marker parameter, which is
            // passed as null below.
            constructor_0 = OperatorNetwork::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor_0
        } else {
            constructor_0 = localConstructor
        }
        return constructor_0.newInstance(networkId ?: throw Util.missingProperty("networkId", "networkId", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                hexColor,
                twitterHandle,
                logoUrlSmall,
                logoUrlLarge,
                mask,
                null)
    }
}
