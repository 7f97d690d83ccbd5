/*
 * Application class for the app, built on the multidex base class.
 */
package ge.lemondo.moitane.shopper.presentation.app

import androidx.multidex.MultiDexApplication

class MoitaneShopperApplication : MultiDexApplication()
