package ge.lemondo.moitane.shopper.presentation.base

interface BaseView {
    /**
     * Must not be null.
     */
    fun envUrl() : String
}
