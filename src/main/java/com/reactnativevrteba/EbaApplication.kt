package com.reactnativevrteba

import be.zaltator.eba.Eba

/** Implemented by the app's Application to set up what needs the Eba instance JS created. */
interface EbaApplication {
    fun onEbaInit(ebaInstance: Eba)
}
