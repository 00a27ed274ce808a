/*
 * Shows a keypad dialog that unlocks an action only after the user enters a random code between
 * 100 and 300, shown as the words for its three digits. Each key press goes through onClick to
 * setInputFields or remove, which edit the shared outPut buffer and the three input text views
 * together. After every digit the buffer is compared with randomNum. A match dismisses the dialog
 * and calls the success listener, while a wrong three-digit entry shows a toast.
 */
package com.prirara.funracecaractivitygames.customViews

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IParentalLockSuccess
import com.prirara.funracecaractivitygames.utility.MusicUtility

import java.util.Random

class ParentalLockDialog(val activity: Activity, private var onSuccessListner: IParentalLockSuccess) : Dialog(activity), View.OnClickListener {

    private var randomNum: Int = 0
    private val outPut = StringBuilder()
    private var listner: IParentalLockSuccess? = null


    /**
     * Splits a number into its decimal digits, most significant first; for example 215 gives [2,
     * 1, 5].
     */
    private fun createArrayFromNumber(number: Int): IntArray {

        val s = number.toString()
        val arr = s.toCharArray()
        val result = IntArray(arr.size)
        for (i in arr.indices) {
            result[i] = Character.getNumericValue(arr[i])
        }

        return result
    }


    private fun init() {

        // Index i holds the word resource for digit i, so the digits from createArrayFromNumber
        // index straight into this list.
        val textArr = arrayListOf<String>().apply {
            add(context.getString(R.string.zero))
            add(context.getString(R.string.one))
            add(context.getString(R.string.two))
            add(context.getString(R.string.three))
            add(context.getString(R.string.four))
            add(context.getString(R.string.five))
            add(context.getString(R.string.six))
            add(context.getString(R.string.seven))
            add(context.getString(R.string.eight))
            add(context.getString(R.string.nine))
        }

        val random = Random()

        // Three-digit code between 100 and 300
        randomNum = random.nextInt(201) + 100

        Log.d("Random", "Number:  $randomNum")

        val arr = createArrayFromNumber(randomNum)

        val hint = findViewById<TextView>(R.id.hint)

        // Only three indexes are read, which matches the three-digit range of randomNum; for 215
        // the hint shows the strings for two, one and five, separated by commas.
        hint.text = "${textArr[arr[0]]}, ${textArr[arr[1]]}, ${textArr[arr[2]]}"

    }

    /**
     * Parses the entered digits as a number; a one- or two-digit entry is below 100, so it can
     * never match.
     */
    private fun isMatched(str: String): Boolean {
        return randomNum == Integer.parseInt(str)
    }

    /**
     * Undoes the most recent digit by dropping the last character of outPut and clearing the field
     * that showed it; with no digits entered it does nothing.
     */
    private fun remove() {
        if (outPut.length == 3) {
            outPut.deleteCharAt(2)
            val input3 = findViewById<TextView>(R.id.input3)
            input3.text = ""
        } else if (outPut.length == 2) {
            outPut.deleteCharAt(1)
            val input2 = findViewById<TextView>(R.id.input2)
            input2.text = ""
        } else if (outPut.length == 1) {
            outPut.deleteCharAt(0)
            val input1 = findViewById<TextView>(R.id.input1)
            input1.text = ""
        }
    }

    /**
     * Appends a pressed digit and shows it in the field for its position; for example, the second
     * digit goes to input2.
     */
    private fun setInputFields(numbers: Int) {
        var input1 = findViewById<TextView>(R.id.input1)
        var input2 = findViewById<TextView>(R.id.input2)
        var input3 = findViewById<TextView>(R.id.input3)

        // Once three digits are entered, further presses add nothing but still run the check
        // below, so a wrong full code shows the toast again.
        if (outPut.length != 3) {
            outPut.append(numbers.toString())
            if (outPut.length < 4) {
                if (outPut.length == 1) {
                    input1.text = "${outPut[0]}"
                } else if (outPut.length == 2) {
                    input2.text = "${outPut[1]}"
                } else if (outPut.length == 3) {
                    input3.text = "${outPut[2]}"
                }
            }
        }

        when {
            // The dialog is dismissed first and the listener is notified after; listner is
            // assigned in onCreate, before any key can be pressed.
            isMatched("$outPut") -> {
                this.dismiss()
                listner?.onSuccess()
            }
            // Reached only when a full three-digit entry is wrong; the digits stay until the user
            // clears them with the remove key.
            outPut.length == 3 -> Toast.makeText(
                context,
                context.getString(R.string.wrong_code),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Routes every registered view: close plays the selection sound before dismissing, remove
     * deletes one digit, and num0 to num9 enter their digit.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.close -> {
                MusicUtility(activity).onSelection()
                dismiss()
            }
            R.id.remove -> remove()
            R.id.num0 -> setInputFields(0)
            R.id.num1 -> setInputFields(1)
            R.id.num2 -> setInputFields(2)
            R.id.num3 -> setInputFields(3)
            R.id.num4 -> setInputFields(4)
            R.id.num5 -> setInputFields(5)
            R.id.num6 -> setInputFields(6)
            R.id.num7 -> setInputFields(7)
            R.id.num8 -> setInputFields(8)
            R.id.num9 -> setInputFields(9)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, and the transparent resource
        // replaces the window's default background.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.parent_lock_dialog)
        // init must follow setContentView because it reads the hint view; the code is picked once,
        // when the dialog is first created, and stays the same for this dialog object.
        init()
        listner = onSuccessListner

        // Each clickable view reports to onClick on this dialog.
        findViewById<ImageView>(R.id.close).setOnClickListener(this)

        findViewById<ImageView>(R.id.remove).setOnClickListener(this)
        findViewById<TextView>(R.id.num0).setOnClickListener(this)
        findViewById<TextView>(R.id.num1).setOnClickListener(this)
        findViewById<TextView>(R.id.num2).setOnClickListener(this)
        findViewById<TextView>(R.id.num3).setOnClickListener(this)
        findViewById<TextView>(R.id.num4).setOnClickListener(this)
        findViewById<TextView>(R.id.num5).setOnClickListener(this)
        findViewById<TextView>(R.id.num6).setOnClickListener(this)
        findViewById<TextView>(R.id.num7).setOnClickListener(this)
        findViewById<TextView>(R.id.num8).setOnClickListener(this)
        findViewById<TextView>(R.id.num9).setOnClickListener(this)
    }


}
