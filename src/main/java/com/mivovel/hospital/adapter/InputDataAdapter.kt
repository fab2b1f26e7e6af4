/*
 * Builds one labeled text field per entry of the global input-data parameters and gathers what the
 * user types, keyed by each entry's ref. On each bind it loads the language strings, picks header
 * and hint for the known refs, sets the keyboard type, shows the required warning and attaches a
 * fresh TextWatcher. Each text change goes through updateList, which adds a ListData for a ref
 * only when none exists yet, so listData holds the latest trimmed text of every field typed into.
 * The Done action on the last field is reported through OnClickListener.shareClickListener.
 */
package com.mivovel.hospital.adapter

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.InputType
import com.mivovel.hospital.models.ListData
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar
import kotlin.properties.Delegates
import timber.log.Timber

class InputDataAdapter(private val activity: Activity) : RecyclerView.Adapter<InputDataAdapter.ItemHolder>() {

    /**
     * Row definitions, read from GlobalVar.parameters.inputData at construction; getItemCount and
     * every bind index into it.
     */
    var data: ArrayList<ListData> by Delegates.notNull()
    private var onClickListener: OnClickListener? = null
    /**
     * Collected answers in the order their fields were first edited, one entry per ref; a field
     * never typed into has no entry here.
     */
    var listData: MutableList<ListData> by Delegates.notNull()
    var dataUnion: ArrayList<ListData> by Delegates.notNull()
    /**
     * Assigned only in onBindViewHolder, so reading it before the first bind throws
     * IllegalStateException from Delegates.notNull.
     */
    var string: DataConfigLanguage by Delegates.notNull()


    init {
        data = GlobalVar.parameters.inputData
        this.listData = ArrayList()
        this.dataUnion = ArrayList()
        this.listData.clear()
        Timber.e("adapterItem : " + "init")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_input_data, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        string = activity.getDataConfigLanguage()
        Timber.d("languageInterface adapter input : ${string.input.waring_input_data}")
        Timber.e("parameters.inputData : ${data[position].ref}")
        Timber.e("adapterItem : " + data[position].ref)

        // The watcher of the holder's previous bind is removed, so a recycled EditText reports
        // only to its current position.
        holder.edtHint.removeTextChangedListener(holder.watcher)
        // The watcher captures this bind's position, so the text it reports is stored under
        // data[position]'s ref, require flag and input type.
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateList(
                    s.toString().trim(),
                    data[position].ref,
                    data[position].is_require,
                    position,
                    data[position].inputType
                )
                Timber.d("updateListHint : " + listData.size + " , " + listData + " --- " +  s)
            }
        }
        holder.edtHint.addTextChangedListener(holder.watcher)

        Timber.d("updateListClear : " + listData.size + " -- " + listData)

        holder.textWarning.text = string.input.waring_input_data


        // Only these four refs set header and hint; for any other ref both keep whatever the view
        // last held.
        when (data[position].ref) {
            "ref_number_hn" -> {
                holder.textHeader.text = string.input.ref_number_hn
                holder.edtHint.hint = string.input.ref_number_hn_hint
            }
            "ref_number_vn" -> {
                holder.textHeader.text = string.input.ref_number_vn
                holder.edtHint.hint = string.input.ref_number_vn_hint
            }
            "phone_num" -> {
                holder.textHeader.text = string.input.phone_num
                holder.edtHint.hint = string.input.phone_num_hint
            }
            "citizen_id" -> {
                holder.textHeader.text = string.input.citizen_id
                holder.edtHint.hint = string.input.citizen_id_hint
            }
        }

        // Anything other than the number type is text with the email-address variation.
        if (data[position].inputType == InputType.TYPE_CLASS_NUMBER) {
            holder.edtHint.inputType = android.text.InputType.TYPE_CLASS_NUMBER
        } else {
            holder.edtHint.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        // Only the last field reacts to the keyboard's Done action (a recycled holder drops it);
        // onClickListener must be set by then or the !! throws. Returning false leaves the default
        // IME handling in place.
        if (position == data.size - 1) {
            holder.edtHint.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    onClickListener!!.shareClickListener(true)

                }
                false
            })
        } else {
            holder.edtHint.setOnEditorActionListener(null)
        }

        // The warning text is set above for every row but shown only for required ones.
        if (data[position].is_require) {
            holder.textWarning.visibility = View.VISIBLE
        } else {
            holder.textWarning.visibility = View.GONE
        }
    }

    /**
     * Finds the first entry with the same ref; if there is none it appends a new ListData with
     * text, ref, require flag and input type, otherwise it overwrites text, ref and is_require in
     * place and keeps the inputType first stored. Example: typing "12" into the phone_num field
     * adds an entry holding "1" on the first change and updates it to "12" on the second. Clearing
     * a field stores an empty string rather than removing the entry.
     */
    private fun updateList(
        input: String,
        ref: String,
        isRequire: Boolean,
        position: Int,
        inputType: InputType
    ) {

        var index = -1

        for ((i, content) in listData.withIndex()) {
            if (content.ref == ref) {
                index = i
                break
            }
        }

        if (listData.size == 0 || index == -1) {
            listData.add(ListData(input, ref, isRequire, inputType))
            Timber.d("updateList3.2  : " + listData + " / " + ref)
        } else {
            listData[index].text = input
            listData[index].ref = ref
            listData[index].is_require = isRequire
            Timber.d("updateList3.1  : " + listData[index].text + " / " + listData[index].ref + " , " + index)
        }

        Timber.d("updateListIndex : " + index + " , " + listData.size + " -- " + listData)

        Timber.d("updateList4 : " + listData.size + " , " + listData + " --- " + ref + " -- " + index + " / " + position)
    }


    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        val textHeader: TextView = view.findViewById(R.id.textHeader)
        val edtHint: EditText = view.findViewById(R.id.edtHint)
        val textWarning: TextView = view.findViewById(R.id.textWarning)
        /**
         * Watcher from the holder's latest bind, kept so the next bind can remove it before adding
         * its own; null until the first bind.
         */
        var watcher: TextWatcher? = null
    }

    interface OnClickListener {
        fun shareClickListener(isDone: Boolean)
    }
}
