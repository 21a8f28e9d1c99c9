/*
 * Reads legacy user records through a KeyedStorage over the given interpreter, turning each
 * six-column row into an UnconvertedUser. The groups column holds JSON, which deserialize parses
 * with json-simple and re-keys by integer group id. getAll returns all records as an array.
 */
package me.DorleTo.UltraPermissions.conversion;

import java.util.HashMap;
import java.util.UUID;

import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedStorage;
import me.DorleTo.UltraPermissions.conversion.legacyStorage.KeyedStorageInterpreter;
import me.DorleTo.UltraPermissions.tpl.storage.DataColumn;
import me.DorleTo.UltraPermissions.tpl.storage.DataType;
import me.DorleTo.UltraPermissions.tpl.storage.Structure;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class UnconvertedUserStorage extends KeyedStorage<UnconvertedUser> {

    public UnconvertedUserStorage(KeyedStorageInterpreter interpreter) {
        super(interpreter);
    }

    @Override
    protected Structure getStructure() {
        return new Structure(
                new DataColumn(DataType.VARCHAR, "uuid", 36),
                new DataColumn(DataType.VARCHAR, "playerName", 32),
                new DataColumn(DataType.TINYINT, "superadmin"),
                new DataColumn(DataType.VARCHAR, "groups", 240),
                new DataColumn(DataType.VARCHAR, "prefix", 60),
                new DataColumn(DataType.VARCHAR, "suffix", 60)
        );
    }

    @Override
    protected String[] serialize(UnconvertedUser user) {
        return new String[0];
    }

    @Override
    protected UnconvertedUser deserialize(String[] args) {
        // A malformed UUID string makes UUID.fromString throw IllegalArgumentException.
        UUID uuid = UUID.fromString(args[0]);
        String playerName = args[1];
        boolean superadmin = args[2].equals("1");
        // The column holds a JSON object whose "map" entry maps group ids to expirations, e.g.
        // {"map":{"4":0}}; json-simple parses whole numbers as Long, which fits the cast. A
        // missing "map" entry leaves map null, and the forEach below then throws.
        HashMap<String, Long> map = (HashMap<String, Long>) ((JSONObject) JSONValue.parse(args[3])).get("map");
        String prefix = args[4];
        String suffix = args[5];

        // JSON keys are strings; convert them back to group ids
        HashMap<Integer, Long> fixedMap = new HashMap<>();
        // With the example above this gives {4=0}; a key that is not an integer throws
        // NumberFormatException.
        map.forEach((id, expiration) -> fixedMap.put(Integer.valueOf(id), expiration));

        return new UnconvertedUser(uuid, playerName, superadmin, fixedMap, prefix, suffix);
    }

    public UnconvertedUser[] getAll() {
        return get().toArray(new UnconvertedUser[get().size()]);
    }

    @Override
    protected void onOperationComplete() {

    }
}
