/*
 * Base for legacy stores that turn objects into string rows and back through Storable's serialize,
 * deserialize and columns. The constructor picks a MySQLInterpreter or a FlatFileInterpreter from
 * the SaveMethod's class. Each protected method converts between objects and rows around one
 * interpreter call.
 */
package me.DorleTo.UltraPermissions.tpl.legacy.storage;

import java.util.ArrayList;
import java.util.Arrays;

import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;

public abstract class OldStorage<OBJ> implements Storable<OBJ> {

    private Interpreter interpreter;

    public OldStorage(SaveMethod saveMethod) {
        // columns() runs during construction, before subclass field initialisers, so it must not
        // rely on subclass state; its order fixes each value's position in a row.
        String[] columns = Arrays.stream(columns()).map(DataColumn::getName).toArray(String[]::new);

        if (saveMethod instanceof MySQL) {
            MySQL mySQL = (MySQL) saveMethod;
            this.interpreter = new MySQLInterpreter(mySQL, columns);
        }

        if (saveMethod instanceof FlatFile) {
            FlatFile flatFile = (FlatFile) saveMethod;
            this.interpreter = new FlatFileInterpreter(flatFile, columns);
        }
    }

    private ArrayList<OBJ> deserializeList(ArrayList<String[]> stringList){
        ArrayList<OBJ> objList = new ArrayList<>();

        for (String[] row : stringList) {
            objList.add(deserialize(row));
        }

        return objList;
    }

    protected ArrayList<OBJ> getAllDataSets() {
        return deserializeList(interpreter.getAll());
    }

    protected ArrayList<OBJ> getWhere(Equalization... equalizations){
        return deserializeList(interpreter.getWhere(new ArrayList<>(Arrays.asList(equalizations))));
    }

    protected void addDataSet(OBJ obj){
        String[] row = serialize(obj);
        interpreter.add(row);
    }

    protected void deleteAllDataSets(){
        interpreter.deleteAll();
    }

    /**
     * Deletion matches the serialized row exactly, so serialize must produce the same strings it
     * produced when the object was added.
     */
    protected void deleteExactDataSet(OBJ obj){
        String[] row = serialize(obj);
        interpreter.deleteExact(row);
    }

    protected void deleteWhere(Equalization... equalizations){
        interpreter.deleteWhere(new ArrayList<>(Arrays.asList(equalizations)));
    }
}
