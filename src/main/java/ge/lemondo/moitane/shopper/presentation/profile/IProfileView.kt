/*
 * Contract through which the profile presenter reports a successful user edit back to its screen.
 */
package ge.lemondo.moitane.shopper.presentation.profile

import ge.lemondo.moitane.shopper.presentation.base.BaseView

interface IProfileView: BaseView {
    fun onUserUpdate()
}
