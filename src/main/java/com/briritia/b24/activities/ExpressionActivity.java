package com.briritia.b24.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.TransmitterUtils;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a tile's expression term by term. It edits the application's shared list (getExpressionNodes) in
 * place and answers RESULT_OK when saved; any other result tells the caller to restore the list.
 * The list keeps one blank, selected "operand" node last, where the next term goes. Terms inside
 * an opened function have it as parent, and ")" closes the innermost one.
 */
public class ExpressionActivity extends AppCompatActivity {

    private BriritiaApp app;
    private Project project;
    private List<ExpressionNode> nodes;
    private List<Transmitter> transmitters;
    private TextView expressionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression);

        String tileName = getIntent().getStringExtra("tile_name");
        setTitle(tileName == null || tileName.equals("") ? getString(R.string.expression) : tileName);

        // A project id is required; zero means none was passed.
        final long id = getIntent().getLongExtra("id", 0);
        if (id == 0) {
            finish();
        }
        app = (BriritiaApp) getApplication();
        project = app.getProjectBox().get(id);

        // An expression without a trailing operand (as the demonstration stores them) gets one at its end.
        nodes = app.getExpressionNodes();
        if (nodes.isEmpty() || !nodes.get(nodes.size() - 1).getType().equals("operand")) {
            nodes.add(new ExpressionNode(app.getExpressionElementBox()));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        expressionView = findViewById(R.id.expression_text);

        // Every key's text is the term it adds.
        ViewGroup keys = findViewById(R.id.expression_keys);
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTerm(((Button) v).getText().toString());
                }
            });
        }

        findViewById(R.id.expression_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nodes.size() > 1) {
                    nodes.remove(nodes.size() - 2);
                    placeOperand();
                }
            }
        });

        // The project's linked transmitters, shown by their descriptions in this project.
        transmitters = new ProjectContentStore(app).listTransmitters(id);
        TransmitterStore transmitterStore = new TransmitterStore(app);
        List<String> descriptions = new ArrayList<>();
        for (Transmitter transmitter : transmitters) {
            descriptions.add(transmitterStore.findDescription(id, transmitter.getId()).getDescription());
        }
        ListView transmitterList = findViewById(R.id.expression_transmitters);
        transmitterList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, descriptions));
        transmitterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                addNode("transmitter", transmitters.get(position).getDataTag());
            }
        });

        placeOperand();
    }

    /**
     * A digit or point after a number extends that number. A key ending in "(" opens a function.
     */
    private void addTerm(String key) {
        ExpressionNode last = nodes.size() > 1 ? nodes.get(nodes.size() - 2) : null;
        if (key.matches("[0-9.]")) {
            if (last != null && last.getType().equals("number")) {
                last.setValue(last.getValue() + key);
                placeOperand();
            } else {
                addNode("number", key);
            }
        } else if (key.equals("time")) {
            addNode("constant", key);
        } else if (key.equals(")")) {
            addNode("parenthesis", key);
        } else if (key.endsWith("(")) {
            addNode("function", key);
        } else {
            addNode("operator", key);
        }
    }

    /**
     * Puts a term before the operand, inside the open function. ")" stands beside the function it
     * closes, and is ignored when no function is open.
     */
    private void addNode(String type, String value) {
        ExpressionNode parent = nodes.get(nodes.size() - 1).getParent();
        if (type.equals("parenthesis")) {
            if (parent == null) {
                return;
            }
            parent = parent.getParent();
        }
        nodes.add(nodes.size() - 1, new ExpressionNode(type, value, parent, false, false, app.getExpressionElementBox()));
        placeOperand();
    }

    /**
     * The operand goes inside the function the last term opens, or beside the last term.
     */
    private void placeOperand() {
        ExpressionNode operand = nodes.get(nodes.size() - 1);
        ExpressionNode last = nodes.size() > 1 ? nodes.get(nodes.size() - 2) : null;
        if (last == null) {
            operand.setParent(null);
        } else {
            operand.setParent(last.getType().equals("function") ? last : last.getParent());
        }
        expressionView.setText(TransmitterUtils.formatSelection(nodes, app, project));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up leaves without an answer, which the caller takes as a cancel.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
