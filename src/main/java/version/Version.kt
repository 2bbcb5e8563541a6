/*
 * Represents a three-part version packed into one integer that drives ordering, equality and
 * hashing.
 */
package version

/**
 * A version in dotted numeric form, each component fitting in 8 bits.
 */
class Version(private val major: Int, private val minor: Int, private val patch: Int) : Comparable<Version> {
    companion object {
        val DEFAULT = VersionDefaults.create()
    }

    /**
     * For 1.2.3 the code is 1 shl 16 + 2 shl 8 + 3 = 66051, so major outweighs minor, and minor
     * outweighs patch.
     */
    private val code: Int = packComponents(major, minor, patch)

    private fun packComponents(major: Int, minor: Int, patch: Int): Int {
        // A component outside 0..255 throws IllegalArgumentException at construction.
        require(!(major < 0 || major > 0xFF || minor < 0 || minor > 0xFF || patch < 0 || patch > 0xFF)) { "Version components are out of range: $major.$minor.$patch" }
        return (major.shl(8 * 2)) + (minor.shl(8 * 1)) + (patch.shl(8 * 0))
    }

    /**
     * Codes stay below 2^24, so the subtraction cannot overflow and its sign gives the order.
     */
    override fun compareTo(other: Version): Int = this.code.minus(other.code)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val that = other as? Version
        return if (that != null) this.code == that.code else false
    }

    override fun hashCode(): Int = code

    override fun toString(): String = "${major}.${minor}.${patch}"
}
