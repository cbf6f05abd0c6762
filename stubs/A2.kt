// Stand-in for the location library's error codes: the name is the code, a() the description.
package A2

enum class b_2(private val description: String) {
    locationServicesDisabled("Location services are disabled."),
    errorWhileAcquiringPosition("An unexpected error occurred while trying to acquire the device's position.");

    fun a() = description
}
