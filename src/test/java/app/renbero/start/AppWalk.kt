package app.renbero.start

import android.Manifest
import android.content.Intent
import app.renbero.MainActivity
import app.renbero.R
import app.renbero.RenbeRoApp
import app.renbero.mesh.TestRadio
import app.renbero.stubs.Air
import app.renbero.stubs.AirRadio
import app.renbero.stubs.BleRadioStub
import app.renbero.stubs.NsdStub
import java.net.BindException
import java.net.URI
import java.io.File
import java.io.InputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.random.Random
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.account.AccountServer
import stubs.account.PasskeyStandIn
import stubs.account.StandInCredentialManager
import stubs.relay.RelayStub

/**
 * Lets a person go through the app with Robolectric as the phone: the app and its activity are
 * created from the manifest, the texts on screen are listed, and after each typed step a PNG of
 * the screen is written. Steps (from -Dwalk.steps separated by ';', or one per line on standard
 * input): `click TEXT`, `type LABEL=VALUE`, `back`, `allow` / `deny` (answer the pending permission
 * request), `pick PATH` / `pick` (answer the open file picker with a file, or back out), `scroll`
 * (swipe the screen up by a screenful), `show`, `quit`.
 * Each step settles (work the app posts back to the main thread runs) before the screen is listed.
 * The QR codes on screen are listed too (`qr: TEXT`), read from its pixels as a camera would.
 * The services the app starts and stops are run as the phone would.
 * Not a test (its name does not end in Test): run it with [AppWalkMain].
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [BleRadioStub::class, NsdStub::class])
class AppWalk {
    @Test
    fun walk() {
        val app = RuntimeEnvironment.getApplication() as RenbeRoApp
        // The account server stand-in on the port of the app's account_server_url; a second walk
        // finds it running there and shares it, so two app instances sync through one server.
        val server = try {
            // A BindException means the port is taken, taken here to be another walk's server;
            // null marks it as not ours to stop.
            AccountServer(URI(app.getString(R.string.account_server_url)).port).start()
        } catch (e: BindException) {
            null
        }
        // The relay stand-in (browser link) on the port of the app's relay_url, its certificate and
        // trust store in target/walk-relay; a second walk finds it running and shares it.
        val relay = try {
            RelayStub(URI(app.getString(R.string.relay_url)).port, File("target/walk-relay")).also { it.trustFromThisJvm() }
        } catch (e: BindException) {
            null
        }
        app.credentialManager = StandInCredentialManager(PasskeyStandIn())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The mesh runs on the BLE radio stand-in, switched on, at an address of this start's own.
        TestRadio.switchOn()
        // The air between starts: the first start opens its port (beside the account server's), a
        // later one joins it, so the starts' radios come within reach while their meshes run.
        val air = Air(Integer.getInteger("walk.air", 8788))
        // Six octets with the first fixed at 0xAA and the rest random, e.g. "AA:3F:07:C2:91:5E".
        AirRadio(air, List(6) { "%02X".format(if (it == 0) 0xAA else Random.nextInt(256)) }.joinToString(":"))
        // On the same air, the app's LAN services find each other's (at 127.0.0.1).
        NsdStub.install(air)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val driver = ScreenDriver(controller.get())
        val out = File(System.getProperty("walk.out", "target/walk"))
        driver.idle()
        var step = 0
        fun report(label: String) {
            driver.settle()
            // For example, step 3 "type Nickname=Ada" is written as 03-type_Nickname_Ada.png:
            // non-alphanumeric runs become '_', the label is cut to 40 characters, and outer
            // underscores are trimmed.
            val png = File(out, "%02d-%s.png".format(step, label.replace(Regex("[^A-Za-z0-9]+"), "_").take(40).trim('_')))
            driver.png(png)
            println("== step $step: $label  ->  $png")
            driver.texts().forEach { println("   | $it") }
            driver.qrCodes().forEach { println("   | qr: $it") }
            step++
        }
        report("start")
        val given = System.getProperty("walk.steps")
        // Standard input as AppWalkMain found it, outside Robolectric's sandbox.
        val input = ((System.getProperties()[STDIN_KEY] as? InputStream) ?: System.`in`).bufferedReader()
        val steps = LinkedBlockingQueue<String>()
        if (given != null) {
            given.split(';').forEach(steps::put)
            // Steps given as a property always end with quit.
            steps.put("quit")
        } else {
            // A daemon thread, so a readLine still blocked never keeps the JVM alive; end of input
            // queues quit.
            thread(isDaemon = true) {
                generateSequence { input.readLine() }.forEach(steps::put)
                steps.put("quit")
            }
        }
        while (true) {
            if (given == null) {
                print("step> ")
                System.out.flush()
            }
            // A phone keeps running between taps: what the other starts and the app's threads
            // post to the main thread runs while the next step is awaited.
            var raw = steps.poll()
            // The first poll does not wait; after that the main looper gets a slice of time
            // between short waits.
            while (raw == null) {
                driver.idle(1)
                raw = steps.poll(20, TimeUnit.MILLISECONDS)
            }
            val line = raw.trim()
            // Blank lines are skipped without a report or a screenshot.
            if (line.isEmpty()) continue
            if (line == "quit") break
            val command = line.substringBefore(' ')
            // Empty when the step has no argument.
            val argument = line.substringAfter(' ', "")
            try {
                when (command) {
                    "click" -> driver.click(argument)
                    "type" -> driver.type(argument.substringBefore('='), argument.substringAfter('='))
                    "back" -> driver.back()
                    // The phone's permission dialog, answered.
                    "allow", "deny" -> driver.answerPermissions(command == "allow")
                    // The phone's file picker: a file chosen, or backed out of.
                    "pick" -> driver.pick(argument.takeIf { it.isNotEmpty() }?.let(::File))
                    "scroll" -> driver.scroll()
                    // Lets work on other threads (the account server, the mesh) reach the screen.
                    "show" -> { Thread.sleep(500); driver.idle() }
                    else -> { println("   ? unknown step: $line (click TEXT, type LABEL=VALUE, back, allow, deny, pick [PATH], scroll, show, quit)"); continue }
                }
            } catch (e: IllegalStateException) {
                // A refused step is printed, and the walk goes on to report the screen as it is.
                println("   ! ${e.message}")
            }
            driver.runServices()
            report(line)
        }
        air.close()
        // Stops the server and relay only when this walk started them.
        server?.stop()
        relay?.close()
    }
}

/** Entry point of the README's start command: runs [AppWalk] under JUnit with Robolectric. */
object AppWalkMain {
    @JvmStatic
    fun main(args: Array<String>) {
        // System.in is stored before JUnit starts Robolectric, because the walk reads standard
        // input from this property.
        System.getProperties()[STDIN_KEY] = System.`in`
        val result = JUnitCore.runClasses(AppWalk::class.java)
        result.failures.forEach { println(it.trace) }
        // The exit code tells the start command whether the walk failed.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

private const val STDIN_KEY = "app.renbero.walk.stdin"
