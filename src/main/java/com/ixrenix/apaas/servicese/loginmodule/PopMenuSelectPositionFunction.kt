/*
 * Passes a selected position index from a plain, non-suspending callback into a channel.
 */
package com.ixrenix.apaas.servicese.loginmodule

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel

/**
 * 通告选择职位函数
 * @param channel 用于传递选择的职位
 * */
internal class PopMenuSelectPositionFunction(private val channel:Channel<Int>):(Int)->Unit{
    override fun invoke(i: Int) {
        // Blocks the calling thread until the channel accepts the index.
        runBlocking {
            channel.send(i)
        }
    }
}
