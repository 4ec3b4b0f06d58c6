package bundles

/** the extra that opens the manual connection screen */
class ManualConnectionBundle : java.io.Serializable
