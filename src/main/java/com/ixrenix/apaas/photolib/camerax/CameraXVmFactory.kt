/*
 * Chooses the view model by mode: 0 gives CameraXSingleVM, and any other value gives
 * CameraXConsecutiveVM.
 */
package com.ixrenix.apaas.photolib.camerax

object CameraXVmFactory {
    fun getCameraXVM(mode: Int, view: CameraXViewInterface): CameraXVMInterface {
        return if(mode==0){
            CameraXSingleVM(view)
        }else{
            CameraXConsecutiveVM(view)
        }
    }
}
