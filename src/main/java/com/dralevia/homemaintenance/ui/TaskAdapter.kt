/*
 * Shows MaintenanceTask rows through a DiffUtil-backed ListAdapter, formatting the last-done and
 * next-due dates and a colour-coded status. Row buttons and checkboxes pass their task to the
 * callbacks given to the constructor, so the adapter never changes tasks itself. Multi-select
 * state lives in a set of task ids kept across rebinds. Each change passes that same live set to
 * onSelectionChanged, not a copy.
 */
package com.dralevia.homemaintenance.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dralevia.homemaintenance.R
import com.dralevia.homemaintenance.data.MaintenanceTask
import com.dralevia.homemaintenance.databinding.ItemTaskBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TaskAdapter(
    private val onMarkDone: (MaintenanceTask) -> Unit,
    private val onToggleReminder: (MaintenanceTask, Boolean) -> Unit,
    private val onEdit: (MaintenanceTask) -> Unit,
    private val onSetNextDate: (MaintenanceTask) -> Unit,
    private val onDelete: (MaintenanceTask) -> Unit,
    private val onSelectionChanged: (Set<Long>) -> Unit
) : ListAdapter<MaintenanceTask, TaskAdapter.TaskViewHolder>(DiffCallback()) {

    /**
     * Keyed by task id rather than position, so a selection follows its task when the list
     * reorders. Ids of removed tasks stay here until clearSelection runs.
     */
    private val selectedIds = mutableSetOf<Long>()
    /**
     * The locale is read once, when the adapter is created.
     */
    private val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())

    fun getSelectedTasks(currentList: List<MaintenanceTask>): List<MaintenanceTask> {
        // The result keeps the order of currentList. Selected ids that are not in that list are
        // dropped.
        return currentList.filter { it.id in selectedIds }
    }

    fun clearSelection() {
        selectedIds.clear()
        // Rebinds every row so each visible checkbox unchecks, then reports the now-empty set.
        notifyDataSetChanged()
        onSelectionChanged(selectedIds)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val binding = ItemTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TaskViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class TaskViewHolder(private val binding: ItemTaskBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(task: MaintenanceTask) {
            val ctx = binding.root.context
            binding.tvTaskName.text = task.name
            binding.tvLastDone.text = if (task.lastCompleted != null) {
                "Last: ${dateFormat.format(Date(task.lastCompleted))}"
            } else {
                "Last: Never"
            }
            // The next-due text uses getEffectiveNextDue, but the Pending status below checks the
            // raw nextDueDate.
            val due = task.getEffectiveNextDue()
            binding.tvNextDue.text = if (due != null) {
                "Next: ${dateFormat.format(Date(due))}"
            } else {
                "Next: Not set"
            }

            // Status with color
            when {
                // Overdue is tested first, so an overdue task never shows Pending. Pending needs
                // both dates null, and every other case shows Up to date.
                task.isOverdue() -> {
                    binding.tvStatus.text = "OVERDUE"
                    binding.tvStatus.setTextColor(ContextCompat.getColor(ctx, R.color.status_overdue))
                }
                task.lastCompleted == null && task.nextDueDate == null -> {
                    binding.tvStatus.text = "Pending"
                    binding.tvStatus.setTextColor(ContextCompat.getColor(ctx, R.color.status_pending))
                }
                else -> {
                    binding.tvStatus.text = "Up to date"
                    binding.tvStatus.setTextColor(ContextCompat.getColor(ctx, R.color.status_ok))
                }
            }

            // The old listener is removed before isChecked is set. Otherwise a recycled holder
            // would fire its previous task's listener and add or remove the wrong id.
            binding.cbSelect.setOnCheckedChangeListener(null)
            binding.cbSelect.isChecked = task.id in selectedIds
            binding.cbSelect.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) selectedIds.add(task.id) else selectedIds.remove(task.id)
                onSelectionChanged(selectedIds)
            }

            // Cleared for the same reason, so that rebinding does not send a spurious
            // onToggleReminder for the previous task.
            binding.cbReminder.setOnCheckedChangeListener(null)
            binding.cbReminder.isChecked = task.reminderEnabled
            binding.cbReminder.setOnCheckedChangeListener { _, isChecked ->
                onToggleReminder(task, isChecked)
            }

            // The click lambdas are replaced on every bind, so each one captures the task now
            // shown in the row.
            binding.btnMarkDone.setOnClickListener { onMarkDone(task) }
            binding.btnEdit.setOnClickListener { onEdit(task) }
            binding.btnSetDate.setOnClickListener { onSetNextDate(task) }

            // A long press on the row goes to onDelete, and returning true consumes it.
            binding.root.setOnLongClickListener {
                onDelete(task)
                true
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<MaintenanceTask>() {
        /**
         * Identity is the id and contents use equals. Selection is not part of the comparison, so
         * checkbox state changes only through bind and clearSelection.
         */
        override fun areItemsTheSame(old: MaintenanceTask, new: MaintenanceTask) = old.id == new.id
        override fun areContentsTheSame(old: MaintenanceTask, new: MaintenanceTask) = old == new
    }
}
