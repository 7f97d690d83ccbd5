/*
 * Holds the view's environment URL, read once when the presenter is built.
 */
package ge.lemondo.moitane.shopper.presentation.base

 class BasePresenter(baseView : BaseView) {
    protected var baseUrl : String? = baseView.envUrl()
}
