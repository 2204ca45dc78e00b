/*
 * Shows one category's tasks in a RecyclerView and turns row actions into dialogs or direct calls
 * on the activity-scoped TaskViewModel. The category comes from the arguments that newInstance
 * sets. onViewCreated builds the adapter, wires the print and add buttons, then collects the view
 * model's flow for that category while the view is at least STARTED. Each list it collects goes to
 * the adapter and decides whether the empty text shows. Edits never touch the adapter, so the rows
 * change only when the collected flow emits again.
 */
package com.dralevia.homemaintenance.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralevia.homemaintenance.R
import com.dralevia.homemaintenance.data.Category
import com.dralevia.homemaintenance.data.MaintenanceTask
import com.dralevia.homemaintenance.databinding.FragmentCategoryBinding
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * One tab: the tasks of a category, with the row actions and adding a task.
 */
class CategoryFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws outside that
     * window, so code that may run later reads this field instead.
     */
    private var _binding: FragmentCategoryBinding? = null
    private val binding get() = _binding!!

    /** The activity's instance, the same one MainActivity uses. */
    private val viewModel: TaskViewModel by lazy {
        // Keyed to the activity, so every tab's fragment shares one view model. It is lazy so that
        // requireActivity is not called before the fragment is attached.
        ViewModelProvider(requireActivity())[TaskViewModel::class.java]
    }
    private val category: Category by lazy {
        // Read back lazily from the enum name that newInstance put in the arguments.
        // requireArguments throws if the fragment was created without them.
        Category.fromString(requireArguments().getString(ARG_CATEGORY).orEmpty())
    }
    /**
     * Rebuilt in each onViewCreated, so it never outlives the view it was made for.
     */
    private lateinit var adapter: TaskAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCategoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each row action goes to the view model directly or through a confirming dialog. The
        // selection callback uses _binding, so a call that arrives with no view does nothing
        // instead of throwing.
        adapter = TaskAdapter(
            onMarkDone = { viewModel.markDone(it) },
            onToggleReminder = { task, enabled -> viewModel.toggleReminder(task, enabled) },
            onEdit = ::showEditDialog,
            onSetNextDate = ::showDatePicker,
            onDelete = ::confirmDelete,
            onSelectionChanged = { ids -> _binding?.btnPrintSelected?.isEnabled = ids.isNotEmpty() }
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter

        // Starts disabled; only a non-empty selection reported by the adapter enables it.
        binding.btnPrintSelected.isEnabled = false
        // Hands the selected tasks, taken from the list now shown, to the activity. The cast means
        // this fragment must be hosted by MainActivity.
        binding.btnPrintSelected.setOnClickListener {
            (requireActivity() as MainActivity).printReminderForTasks(
                adapter.getSelectedTasks(adapter.currentList)
            )
        }
        binding.fabAdd.setOnClickListener { showAddDialog() }

        // Asked once per view; the flow's lists reach the screen only through the collector below.
        val tasks = viewModel.getTasksForCategory(category.name)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while the view is STARTED and restarts on the next start, so binding
            // is touched only while the view exists.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                tasks.collect { list ->
                    adapter.submitList(list)
                    // An empty list shows the empty text and hides the list; any other list does
                    // the reverse.
                    binding.tvEmpty.isVisible = list.isEmpty()
                    binding.recyclerView.isVisible = list.isNotEmpty()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The default empty name gives the add dialog a blank field, while editing passes the current
     * name.
     */
    private fun nameInput(name: String = "") = EditText(requireContext()).apply {
        hint = "Task name"
        setText(name)
    }

    private fun showAddDialog() {
        val input = nameInput()
        // The text goes to the view model as typed. The tests expect it to be trimmed there and a
        // blank name to add nothing.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.add_task)
            .setView(input)
            .setPositiveButton("Add") { _, _ ->
                viewModel.addTask(input.text.toString(), category.name)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showEditDialog(task: MaintenanceTask) {
        // Prefilled with the current name. Save sends the new text untrimmed, and the tests expect
        // a blank answer to leave the name as it was.
        val input = nameInput(task.name)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.edit)
            .setView(input)
            .setPositiveButton("Save") { _, _ ->
                viewModel.updateTaskName(task, input.text.toString())
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showDatePicker(task: MaintenanceTask) {
        val calendar = Calendar.getInstance()
        // Opens on the task's effective next due day when there is one, otherwise on today.
        task.getEffectiveNextDue()?.let { calendar.timeInMillis = it }
        DatePickerDialog(
            requireContext(),
            { _, year, month, day ->
                calendar.set(year, month, day)
                // The preceding set changes only year, month and day, so the stored time keeps the
                // starting calendar's time of day. The month arrives zero-based, so March comes as
                // 2.
                viewModel.setNextDueDate(task, calendar.timeInMillis)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun confirmDelete(task: MaintenanceTask) {
        // Only the positive button deletes; Cancel or dismissing leaves the task.
        AlertDialog.Builder(requireContext())
            .setTitle("Delete task")
            .setMessage("Delete \"${task.name}\"?")
            .setPositiveButton("Delete") { _, _ -> viewModel.deleteTask(task) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        /**
         * Stores the enum name, which the category property maps back through Category.fromString.
         */
        fun newInstance(category: Category) = CategoryFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY, category.name) }
        }
    }
}
