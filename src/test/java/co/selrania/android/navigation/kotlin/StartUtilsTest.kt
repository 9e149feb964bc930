/*
 * Checks the Kotlin start helpers and extra delegates. An activity's delegated property becomes an
 * intent extra named after the property, and a fragment's becomes an entry in its arguments
 * bundle.
 */
package co.selrania.android.navigation.kotlin

import android.app.Activity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class TicketActivity : Activity() {
    /**
     * Read from and written to the intent extras under the key ticketId.
     */
    var ticketId: String? by ActivityExtras()
}

class TicketFragment : Fragment() {
    var ticketId: String? by FragmentExtras()
}

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class StartUtilsTest {

    @Test
    fun startsTheActivityOfTheTypeArgumentWithItsExtras() {
        val source = Robolectric.buildActivity(Activity::class.java).setup().get()

        // The block assigns ticketId, which ends up in the started intent as an extra of the same
        // name.
        source.startActivity<TicketActivity> { ticketId = "T-42" }

        val started = shadowOf(source).nextStartedActivity
        assertEquals(TicketActivity::class.java.name, started.component!!.className)
        assertEquals("T-42", started.getStringExtra("ticketId"))
    }

    @Test
    fun fragmentExtrasLiveInTheArguments() {
        // Setting the property creates the arguments bundle; requireArguments below would throw if
        // it did not.
        val fragment = TicketFragment().apply { ticketId = "T-7" }

        assertEquals("T-7", fragment.requireArguments().getString("ticketId"))
        assertEquals("T-7", fragment.ticketId)
    }
}
