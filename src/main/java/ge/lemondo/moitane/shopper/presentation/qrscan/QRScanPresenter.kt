/*
 * Presenter for the QR screen: it keeps the IQRView it is given and defines no methods.
 */
package ge.lemondo.moitane.shopper.presentation.qrscan

class QRScanPresenter (private val view : IQRView){
}
