package ge.lemondo.moitane.shopper.presentation.base

interface BaseView {
    /**
     * Must not be null. FlashScreenActivity force-unwraps getUrl() to meet this.
     */
    fun envUrl() : String
}
