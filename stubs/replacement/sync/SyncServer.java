// Replacement of the company's sync server for local use: a small server on 127.0.0.1 that
// answers the four requests of the app's Sincronizador (bindDispositivo, testDispositivo,
// tokenDispositivo and sync .php, JSON over POST) for the accounts listed in a plain file, and
// keeps devices, tokens, clients, services (actuaciones), company data and notes in memory.
package replacement.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Accounts file: one line per user, "codigoEmpresa;username;password"; blank lines and lines
 * starting with '#' are skipped. Several lines with the same codigoEmpresa are users of one account.
 * A line "empresa:codigoEmpresa;campo=valor;campo=valor..." gives the account's company record, as
 * setEmpresa takes it (plain text values, no ';' in them).
 * Every bind adds a new device to the account. Text fields are kept URL-encoded, as the app sends
 * and reads them. A device gets, on each sync, the rows changed since its LASTSYNC that another
 * device (or an earlier bind) wrote.
 */
public class SyncServer {

    private static final String RUTA = "/Albaranes/sync/v8/";
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    // Fields kept per tipo, with the value used when the app leaves a key out.
    private static final Map<String, Map<String, Object>> CAMPOS = new HashMap<>();
    static {
        CAMPOS.put("cliente", mapa("nombre", "", "direccion", "", "telefono", "", "email", "", "cif", ""));
        CAMPOS.put("actuacion", mapa("borrado", 0L, "tipo", "", "precio", 0.0, "referencia", ""));
        CAMPOS.put("albaran", mapa("es_firmado", 0L, "total_horas", 0L, "cliente", "", "hora_inicio", -1L,
                "hora_fin", -1L, "fecha_creacion", "", "observaciones", "", "nota_interna", "", "num_albaran", ""));
    }
    private static final Map<String, Object> EMPRESA = mapa("nombre", "", "direccion", "", "telefono", "",
            "email", "", "nif", "", "clausulas", "", "moneda", "%E2%82%AC", "datoseconomicos", 1L, "hash", 0L,
            "logostring", "", "publicidadstring", "");

    private static class Dispositivo {
        String token;
        Map<String, Long> ids = new HashMap<>();        // "tipo:id local" -> id en el servidor
        Set<Long> quitar = new LinkedHashSet<>();       // albaranes que se le quitan
    }

    private static class Registro {
        Map<String, Object> datos;
        String mtime;
        Dispositivo autor;
    }

    private static class Cuenta {
        Map<String, String> usuarios = new HashMap<>();
        Map<Long, Dispositivo> dispositivos = new HashMap<>();
        Map<String, Map<Long, Registro>> tablas = new HashMap<>();
        Map<String, Long> porHash = new HashMap<>();    // "tipo:_hash_creation" -> id
        Map<String, Object> empresa;
        long ultimoId;

        Map<Long, Registro> tabla(String tipo) {
            return tablas.computeIfAbsent(tipo, k -> new TreeMap<>());
        }
    }

    private final Map<String, Cuenta> cuentas = new HashMap<>();
    private HttpServer http;

    public static SyncServer start(int port, File accountsFile) throws IOException {
        SyncServer s = new SyncServer();
        for (String linea : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            linea = linea.trim();
            if (linea.isEmpty() || linea.startsWith("#"))
                continue;
            if (linea.startsWith("empresa:")) {
                String[] p = linea.substring("empresa:".length()).split(";");
                Map<String, Object> campos = new LinkedHashMap<>();
                for (int i = 1; i < p.length; i++) {
                    String[] kv = p[i].split("=", 2);
                    campos.put(kv[0].trim(), kv[1].trim());
                }
                s.cuentas.computeIfAbsent(p[0], k -> new Cuenta());
                s.setEmpresa(p[0], campos);
                continue;
            }
            String[] p = linea.split(";", 3);
            s.cuentas.computeIfAbsent(p[0], k -> new Cuenta()).usuarios.put(p[1], p[2]);
        }
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext(RUTA, s::atender);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SyncServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Sync server: http://" + s.http.getAddress().getAddress().getHostAddress() + ":" + s.getPort() + RUTA);
    }

    /** Takes the note away from the device on its next syncs. */
    public synchronized void desasignar(String codigoEmpresa, long deviceId, long idServerAlbaran) {
        cuentas.get(codigoEmpresa).dispositivos.get(deviceId).quitar.add(idServerAlbaran);
    }

    /**
     * Sets company fields (plain text; nombre, direccion, telefono, email, nif, clausulas, moneda,
     * datoseconomicos, and the settings groups the app reads; logostring and publicidadstring go
     * as given) and sends them to every device on its next sync.
     */
    public synchronized void setEmpresa(String codigoEmpresa, Map<String, Object> campos) throws UnsupportedEncodingException {
        Cuenta c = cuentas.get(codigoEmpresa);
        Map<String, Object> item = new LinkedHashMap<>(c.empresa == null ? EMPRESA : c.empresa);
        for (Map.Entry<String, Object> e : campos.entrySet())
            item.put(e.getKey(), e.getValue() instanceof String && !e.getKey().endsWith("string") ? URLEncoder.encode((String) e.getValue(), "utf-8") : e.getValue());
        item.put("hash", ((Number) item.get("hash")).longValue() + 1);
        c.empresa = item;
    }

    public synchronized List<Map<String, Object>> clientes(String codigoEmpresa) {
        return datos(codigoEmpresa, "cliente");
    }

    public synchronized List<Map<String, Object>> actuaciones(String codigoEmpresa) {
        return datos(codigoEmpresa, "actuacion");
    }

    public synchronized List<Map<String, Object>> albaranes(String codigoEmpresa) {
        return datos(codigoEmpresa, "albaran");
    }

    public synchronized String token(String codigoEmpresa, long deviceId) {
        return cuentas.get(codigoEmpresa).dispositivos.get(deviceId).token;
    }

    private List<Map<String, Object>> datos(String codigoEmpresa, String tipo) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (Registro r : cuentas.get(codigoEmpresa).tabla(tipo).values())
            lista.add(r.datos);
        return lista;
    }

    // The app reads every answer as JSON and fails on any other status, so all answers are 200.
    @SuppressWarnings("unchecked")
    private void atender(HttpExchange ex) throws IOException {
        String nombre = ex.getRequestURI().getPath().substring(RUTA.length());
        String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> respuesta;
        try {
            respuesta = responder(nombre, GSON.fromJson(cuerpo, Map.class));
        } catch (RuntimeException | UnsupportedEncodingException e) {
            respuesta = mapa("ESTADO", 0, "MENSAJE", "Petici\u00f3n no v\u00e1lida: " + e);
        }
        byte[] b = GSON.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private synchronized Map<String, Object> responder(String nombre, Map<String, Object> pet) throws UnsupportedEncodingException {
        Cuenta c = cuentas.get(pet.get("EMPRESA"));
        String clave = c == null ? null : c.usuarios.get(pet.get("USERNAME"));
        boolean test = nombre.equals("testDispositivo.php");
        // testDispositivo shows MENSAJE only with ESTADO 2, URL-decoded; the others show it as is.
        if (clave == null || !clave.equals(pet.get("PASSWORD")))
            return test ? mapa("ESTADO", 2, "MENSAJE", URLEncoder.encode("Credenciales no v\u00e1lidas", "utf-8"))
                    : mapa("ESTADO", 0, "MENSAJE", "Credenciales no v\u00e1lidas");
        long device = ((Number) pet.get("DEVICE")).longValue();
        if (nombre.equals("bindDispositivo.php")) {
            c.dispositivos.put(device, new Dispositivo());
            return mapa("ESTADO", 1);
        }
        Dispositivo d = c.dispositivos.get(device);
        if (d == null)
            return test ? mapa("ESTADO", 2, "MENSAJE", URLEncoder.encode("Dispositivo no vinculado", "utf-8"))
                    : mapa("ESTADO", 0, "MENSAJE", "Dispositivo no vinculado");
        switch (nombre) {
            case "testDispositivo.php":
                return mapa("ESTADO", 1);
            case "tokenDispositivo.php":
                d.token = (String) pet.get("TOKEN");
                return mapa("ESTADO", 1);
            case "sync.php":
                return mapa("ESTADO", 1, "INFO", sincronizar(c, d, pet));
        }
        return mapa("ESTADO", 0, "MENSAJE", "Operaci\u00f3n desconocida: " + nombre);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sincronizar(Cuenta c, Dispositivo d, Map<String, Object> pet) {
        String ahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String desde = String.valueOf(pet.get("LASTSYNC"));
        Map<String, Object> info = mapa("REQUEST_TIME", ahora);
        // Order matters: the notes may name clients and services inserted just before.
        for (String tipo : new String[]{"cliente", "actuacion", "albaran"})
            info.put(tipo, recibir(c, d, ahora, tipo, (Map<String, Object>) pet.getOrDefault(tipo, Collections.emptyMap())));

        // A note goes only with its client and services, which go with it even if the device has them.
        Map<Long, Registro> clientes = c.tabla("cliente"), actuaciones = c.tabla("actuacion");
        Set<Object> cliNec = new HashSet<>(), actNec = new HashSet<>();
        List<Object> albSel = new ArrayList<>();
        for (Registro r : c.tabla("albaran").values()) {
            if (!nuevo(r, d, desde) || d.quitar.contains(r.datos.get("id")))
                continue;
            Set<Object> acts = new HashSet<>();
            for (Map<String, Object> l : (List<Map<String, Object>>) r.datos.get("lineas"))
                acts.add(l.get("id_actuacion4Server"));
            if (!clientes.containsKey(r.datos.get("id_cliente")) || !actuaciones.keySet().containsAll(acts))
                continue;
            cliNec.add(r.datos.get("id_cliente"));
            actNec.addAll(acts);
            albSel.add(r.datos);
        }
        ((Map<String, Object>) info.get("cliente")).put("SELECT", seleccion(clientes, d, desde, cliNec));
        ((Map<String, Object>) info.get("actuacion")).put("SELECT", seleccion(actuaciones, d, desde, actNec));
        ((Map<String, Object>) info.get("albaran")).put("SELECT", albSel);
        // An operation with no rows at all is answered with SELECT true.
        for (String tipo : new String[]{"cliente", "actuacion", "albaran"})
            if (((Map<String, Object>) info.get(tipo)).values().stream().allMatch(v -> ((List<?>) v).isEmpty()))
                ((Map<String, Object>) info.get(tipo)).put("SELECT", true);

        Map<String, Object> emp = (Map<String, Object>) pet.getOrDefault("empresa", Collections.emptyMap());
        info.put("empresa", c.empresa == null || c.empresa.get("hash").equals(emp.get("_hash")) ? mapa() : mapa("ITEM", c.empresa));

        List<Object> quitar = new ArrayList<>();
        for (Long id : d.quitar)
            quitar.add(mapa("albaran", id));
        info.put("desasignar", mapa("DELETE", quitar.isEmpty() ? (Object) true : quitar));
        return info;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> recibir(Cuenta c, Dispositivo d, String ahora, String tipo, Map<String, Object> op) {
        List<Object> ins = new ArrayList<>(), upd = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) op.getOrDefault("INSERT", Collections.emptyList())) {
            // A repeated insert (its answer was lost) keeps the id given the first time.
            String hash = item.get("_hash_creation") == null ? null : tipo + ":" + item.get("_hash_creation");
            Long id = c.porHash.get(hash);
            boolean previo = id != null;
            if (!previo)
                id = ++c.ultimoId;
            if (hash != null)
                c.porHash.put(hash, id);
            guardar(c, d, ahora, tipo, id, item);
            d.ids.put(tipo + ":" + item.get("_id_device"), id);
            ins.add(mapa("_id_device", item.get("_id_device"), "_newId", id, "_ok", previo ? 2 : 1));
        }
        for (Map<String, Object> item : (List<Map<String, Object>>) op.getOrDefault("UPDATE", Collections.emptyList())) {
            long id = ((Number) item.get("id")).longValue();
            c.ultimoId = Math.max(c.ultimoId, id);
            guardar(c, d, ahora, tipo, id, item);
            upd.add(mapa("id", id, "_ok", true));
        }
        return mapa("SELECT", new ArrayList<>(), "INSERT", ins, "UPDATE", upd);
    }

    @SuppressWarnings("unchecked")
    private void guardar(Cuenta c, Dispositivo d, String ahora, String tipo, long id, Map<String, Object> item) {
        Map<String, Object> datos = mapa("id", id);
        for (Map.Entry<String, Object> e : CAMPOS.get(tipo).entrySet())
            datos.put(e.getKey(), item.getOrDefault(e.getKey(), e.getValue()));
        if (tipo.equals("albaran")) {
            // The app sends local ids, and the server ids only of rows that already had one (else 0).
            datos.put("id_cliente", idServidor(d, "cliente", item.get("id_cliente4Server"), item.get("id_cliente")));
            List<Object> lineas = new ArrayList<>();
            for (Map<String, Object> l : (List<Map<String, Object>>) item.getOrDefault("lineas", Collections.emptyList()))
                lineas.add(mapa("cantidad", l.get("cantidad"), "precio", l.get("precio"), "iva", 0L,
                        "id_actuacion4Server", idServidor(d, "actuacion", l.get("id_actuacion4Server"), l.get("fkidactuacion"))));
            datos.put("lineas", lineas);
        }
        Registro r = new Registro();
        r.datos = datos;
        r.mtime = ahora;
        r.autor = d;
        c.tabla(tipo).put(id, r);
    }

    private static Long idServidor(Dispositivo d, String tipo, Object idServer, Object idLocal) {
        long id = idServer == null ? 0 : ((Number) idServer).longValue();
        return id != 0 ? id : d.ids.getOrDefault(tipo + ":" + idLocal, 0L);
    }

    private static boolean nuevo(Registro r, Dispositivo d, String desde) {
        return r.autor != d && r.mtime.compareTo(desde) >= 0;
    }

    private static List<Object> seleccion(Map<Long, Registro> tabla, Dispositivo d, String desde, Set<Object> necesarios) {
        List<Object> sel = new ArrayList<>();
        for (Registro r : tabla.values())
            if (nuevo(r, d, desde) || necesarios.contains(r.datos.get("id")))
                sel.add(r.datos);
        return sel;
    }

    private static Map<String, Object> mapa(Object... claveValor) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < claveValor.length; i += 2)
            m.put((String) claveValor[i], claveValor[i + 1]);
        return m;
    }
}
