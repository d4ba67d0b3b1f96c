/*
 * Unchecked exception that carries only a message.
 */
package com.galnotra.sdk.base.spi

class ServiceNotFoundException(message: String) : RuntimeException(message)
