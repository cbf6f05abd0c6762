/*
 * Message-only exception used to fail torch requests in the camera tests.
 */
package core

class CameraException(message: String) : Exception(message)
