/*
 * Empty interface that QRScanActivity implements and QRScanPresenter takes as its view.
 */
package ge.lemondo.moitane.shopper.presentation.qrscan

interface IQRView {

}
