/*
 * Guards chosen container blocks by recording, in the plugin configuration, which player UUIDs may
 * use each block. Each lock is stored under a key built from the world name and whole-number
 * coordinates, as locker.<world>.<x>_<y>_<z>_uuid, holding a string such as --uuid1--uuid2--.
 * golock writes an entry with one owner, addlock appends further players and delock removes the
 * entry; each of these writes is saved to disk at once. The commands locker, lockerf and lockerr
 * act on the block the player is looking at. The place, interact and break listeners create locks
 * automatically and cancel actions by players who are not in the list. The eligible block types
 * are kept in the locker.list string, and all messages come from lang.locker entries that are
 * seeded at enable.
 */
package fr.fenvelix.pq_locker;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registers itself as the listener, so the plugin object both handles the commands and receives
 * the block events.
 */
public class Main extends JavaPlugin implements Listener {
    /**
     * Scratch lock key, world.x_y_z, or only the world name inside onBlockPlace; each command and
     * handler overwrites it before reading it, so it carries nothing from one call to the next.
     */
    String wxyz="";
    /**
     * Player who last ran a locker command; it is reassigned at the start of each such command
     * branch.
     */
    Player p;
    /**
     * Block coordinates kept by onBlockPlace so that the six neighbour keys can be built from
     * them.
     */
    long t_x = 0;
    long t_y = 0;
    long t_z = 0;
    /**
     * Seeds missing config defaults before registering the listeners, so the handlers find the
     * lang and locker.list entries even on a fresh file.
     */
    public void onEnable(){
        config_load_create(false);
        Bukkit.getPluginManager().registerEvents(this, this);
    }
    /**
     * With gettout true the file is reread first, picking up hand edits; onEnable passes false and
     * uses the config that JavaPlugin loads on the first getConfig call. Each missing default adds
     * 1, so a single missing entry makes the sum positive and triggers one save.
     */
    public void config_load_create(boolean gettout){
        if (gettout){reloadConfig();}//charge du yml (get)
        int changement=0;
        changement += test_or_set_config("lang.locker.addok", "§2Verrouillage confirmé",0,false,1);
        changement += test_or_set_config("lang.locker.editok", "§2Verrouillage modifié",0,false,1);
        changement += test_or_set_config("lang.locker.delok", "§2Bloc libéré délivré",0,false,1);
        // Eligible types are wrapped in ---, so a lookup for ---TYPE--- cannot hit a name that
        // only contains another, e.g. LEGACY_CHEST inside LEGACY_TRAPPED_CHEST. The leading word
        // list puts every match at index 4 or later.
        changement += test_or_set_config("locker.list", "list---LEGACY_CHEST---LEGACY_FURNACE---LEGACY_HOPPER---LEGACY_DROPPER---LEGACY_DISPENSER---LEGACY_TRAPPED_CHEST---LEGACY_SHULKER_BOX---LEGACY_WHITE_SHULKER_BOX---LEGACY_ORANGE_SHULKER_BOX---LEGACY_MAGENTA_SHULKER_BOX---LEGACY_LIGHT_BLUE_SHULKER_BOX---LEGACY_YELLOW_SHULKER_BOX---LEGACY_LIME_SHULKER_BOX---LEGACY_PINK_SHULKER_BOX---LEGACY_GRAY_SHULKER_BOX---LEGACY_LIGHT_GRAY_SHULKER_BOX---LEGACY_CYAN_SHULKER_BOX---LEGACY_PURPLE_SHULKER_BOX---LEGACY_BLUE_SHULKER_BOX---LEGACY_BROWN_SHULKER_BOX---LEGACY_GREEN_SHULKER_BOX---LEGACY_RED_SHULKER_BOX---LEGACY_BLACK_SHULKER_BOX---",0,false,1);
        changement += test_or_set_config("lang.locker.deja", "§6Verrouillage déjà en place",0,false,1);
        changement += test_or_set_config("lang.locker.undeja", "§6bloc deja deverrouillé",0,false,1);
        changement += test_or_set_config("lang.locker.other", "§4Ceci ne vous appartiens pas!",0,false,1);
        changement += test_or_set_config("lang.locker.nomany", "§4Il manque le/les pseudos à autoriser (5 possible)",0,false,1);
        changement += test_or_set_config("lang.locker.noconoadd", "§6Le joueur <name> n'est pas connécté donc non ajouté",0,false,1);
        changement += test_or_set_config("lang.locker.noaccess", "§4Vous n'avez pas acces à cette commande",0,false,1);


        // Saving only when something was added keeps an unchanged file from being rewritten at
        // every start.
        if (changement > 0){
            saveConfig();
            System.out.println("[pq_locker] yml edited");
        }
    }
    /**
     * Writes the default only when the key is absent. typevalue picks which default is stored: 1
     * the string, 2 the int, 3 the boolean, anything else the literal error. Returns 1 when it
     * wrote and 0 otherwise, so callers can count the writes.
     */
    public int test_or_set_config(String name,String dvs,int dvi,boolean dvb,int typevalue){
        if (getConfig().get(name)==null){
            getConfig().set(name,(typevalue==1?dvs: typevalue==2 ? dvi: typevalue==3 ? dvb : "error"));
            return 1;
        }
        return 0;
    }

    /**
     * Dispatches on the registered command name. Each locker variant first checks the targeted
     * block type against locker.list, then builds the same world.x_y_z key that the listeners use.
     * Always returns true, so Bukkit never prints the command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command commande, String label, String[] args){

        if (commande.getName().equals("pq_locker")) {
            sender.sendMessage("Commandes privé: locker, lockerr");
        }else if (commande.getName().equals("locker")) {
            if (sender instanceof Player) {
                p=(Player) sender;
                // getTargetBlock with a null set and a range of 4 gives the block the player is
                // looking at, up to four blocks away.
                if (getConfig().getString("locker.list").indexOf("---" + p.getTargetBlock(null, 4).getType() + "---")<0){
                    p.sendMessage("ce block n'est pas dans la liste : "+ p.getTargetBlock(null, 4).getType());
                }else {
                    // Block locations hold whole numbers, so the long casts only drop the .0; a
                    // block in world at (10.0, 64.0, -3.0) gives world.10_64_-3.
                    wxyz=p.getTargetBlock(null, 4).getLocation().getWorld().getName()+"."+(long) p.getTargetBlock(null, 4).getLocation().getX()+"_"+(long) p.getTargetBlock(null, 4).getLocation().getY()+"_"+(long) p.getTargetBlock(null, 4).getLocation().getZ();
                    // An unlocked block, or any player holding lockset, goes to golock, which
                    // replaces the whole access list with the caller alone.
                    if (getConfig().getString("locker." + wxyz+"_uuid")==null || p.hasPermission("lockset")==true) {
                        golock(p, wxyz);
                    }else {
                        // Stored UUIDs always follow a leading --, so one that is present is found
                        // at index 2 or later, and >0 means the caller is listed.
                        if (getConfig().getString("locker." + wxyz+"_uuid").indexOf(p.getUniqueId().toString())>0) {
                            p.sendMessage(getConfig().getString("lang.locker.deja"));
                        }else{
                            p.sendMessage(getConfig().getString("lang.locker.other"));
                        }
                    }
                }
            }else {
                sender.sendMessage(getConfig().getString("lang.locker.noaccess"));
            }
        }else if (commande.getName().equals("lockerf")) {
            if (sender instanceof Player) {
                p=(Player) sender;
                if (getConfig().getString("locker.list").indexOf("---" + p.getTargetBlock(null, 4).getType() + "---")<0){
                    p.sendMessage("ce block n'est pas dans la liste : "+ p.getTargetBlock(null, 4).getType());
                }else {
                    wxyz=p.getTargetBlock(null, 4).getLocation().getWorld().getName()+"."+(long) p.getTargetBlock(null, 4).getLocation().getX()+"_"+(long) p.getTargetBlock(null, 4).getLocation().getY()+"_"+(long) p.getTargetBlock(null, 4).getLocation().getZ();
                    // Only a listed player may extend the list; a block with no lock entry is
                    // reported as belonging to someone else.
                    if (getConfig().getString("locker." + wxyz+"_uuid")==null || getConfig().getString("locker." + wxyz+"_uuid").indexOf(p.getUniqueId().toString())<=0) {
                        p.sendMessage(getConfig().getString("lang.locker.other"));
                    }else{
                        // Up to five names, args[0] to args[4], are handled and any further ones
                        // are ignored. Each online player is compared against every given name.
                        if (args.length > 0){
                            // matched names are blanked so that only offline ones are reported afterwards
                            Bukkit.getOnlinePlayers().forEach(o ->{
                                if (o.getName().equals(args[0])){
                                    addlock(p,wxyz,o);
                                    args[0]="";
                                }
                                if (args.length > 1) {
                                    if (o.getName().equals(args[1]) == true) {
                                        addlock(p, wxyz, o);
                                        args[1] = "";
                                    }
                                }
                                if (args.length > 2) {
                                    if (o.getName().equals(args[2]) == true) {
                                        addlock(p, wxyz, o);
                                        args[2] = "";
                                    }
                                }
                                if (args.length > 3) {
                                    if (o.getName().equals(args[3]) == true) {
                                        addlock(p, wxyz, o);
                                        args[3] = "";
                                    }
                                }
                                if (args.length > 4) {
                                    if (o.getName().equals(args[4]) == true) {
                                        addlock(p, wxyz, o);
                                        args[4] = "";
                                    }
                                }
                            });
                            // A name that is still non-empty matched no online player; it is
                            // reported with the first <name> in the message replaced by it.
                            if (!args[0].equals("")) {
                                p.sendMessage(getConfig().getString("lang.locker.noconoadd").replaceFirst("<name>",args[0]));
                            }
                            if (args.length > 1) {
                                if (!args[1].equals("")) {
                                    p.sendMessage(getConfig().getString("lang.locker.noconoadd").replaceFirst("<name>", args[1]));
                                }
                            }
                            if (args.length > 2) {
                                if (!args[2].equals("")) {
                                    p.sendMessage(getConfig().getString("lang.locker.noconoadd").replaceFirst("<name>", args[2]));
                                }
                            }
                            if (args.length > 3) {
                                if (!args[3].equals("")) {
                                    p.sendMessage(getConfig().getString("lang.locker.noconoadd").replaceFirst("<name>", args[3]));
                                }
                            }
                            if (args.length > 4) {
                                if (!args[4].equals("")) {
                                    p.sendMessage(getConfig().getString("lang.locker.noconoadd").replaceFirst("<name>", args[4]));
                                }
                            }
                        }else{
                            p.sendMessage(getConfig().getString("lang.locker.nomany"));
                        }

                    }
                }
            }else {
                sender.sendMessage(getConfig().getString("lang.locker.noaccess"));
            }
        }else if (commande.getName().equals("lockerr")) {
            if (sender instanceof Player) {
                p=(Player) sender;
                if (getConfig().getString("locker.list").indexOf("---" + p.getTargetBlock(null, 4).getType() + "---")<0){
                    p.sendMessage("ce block n'est pas dans la liste : "+ p.getTargetBlock(null, 4).getType());
                }else {
                    wxyz=p.getTargetBlock(null, 4).getLocation().getWorld().getName()+"."+(long) p.getTargetBlock(null, 4).getLocation().getX()+"_"+(long) p.getTargetBlock(null, 4).getLocation().getY()+"_"+(long) p.getTargetBlock(null, 4).getLocation().getZ();
                    // No lock entry means there is nothing to remove.
                    if (getConfig().getString("locker." + wxyz+"_uuid")==null){
                        p.sendMessage(getConfig().getString("lang.locker.undeja"));
                    }else if (getConfig().getString("locker." + wxyz+"_uuid").indexOf(p.getUniqueId().toString())>0) {
                        delock(p, wxyz);
                    }else{
                        p.sendMessage(getConfig().getString("lang.locker.other"));
                    }
                }
            }else {
                sender.sendMessage(getConfig().getString("lang.locker.noaccess"));
            }
        }
        return true;
    }
    /**
     * Locks a newly placed listed block to its placer, unless the spot or a block touching it is
     * locked by someone else.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e){
        if (e.getBlock() != null) {
            if (getConfig().getString("locker.list").indexOf("---" + e.getBlock().getType() + "---")>0){
                // For a chest placed at 10,64,-3 the check below looks at x 9 and 11, y 63 and 65,
                // z -4 and -2, plus 10_64_-3 itself.
                t_x = (long) e.getBlock().getLocation().getX();
                t_y = (long) e.getBlock().getLocation().getY();
                t_z = (long) e.getBlock().getLocation().getZ();
                // Here wxyz holds only the world name, because the keys below append their own
                // coordinates.
                wxyz=e.getBlock().getLocation().getWorld().getName();
                // refuse the placement if the block itself or any adjacent one is locked by someone else
                if (
                (getConfig().getString("locker."+wxyz+"."+(t_x-1)+"_"+t_y+"_"+t_z+"_uuid")!=null && getConfig().getString("locker."+wxyz+"."+(t_x-1)+"_"+t_y+"_"+t_z+"_uuid").indexOf(e.getPlayer().getUniqueId().toString())<=0) ||
                (getConfig().getString("locker."+wxyz+"."+(t_x+1)+"_"+t_y+"_"+t_z+"_uuid")!=null && getConfig().getString("locker."+wxyz+"."+(t_x+1)+"_"+t_y+"_"+t_z+"_uuid").indexOf(e.getPlayer().getUniqueId().toString())<=0) ||
                (getConfig().getString("locker."+wxyz+"."+t_x+"_"+(t_y-1)+"_"+t_z+"_uuid")!=null && getConfig().getString("locker."+wxyz+"."+t_x+"_"+(t_y-1)+"_"+t_z+"_uuid").indexOf(e.getPlayer().getUniqueId().toString())<=0) ||
                (getConfig().getString("locker."+wxyz+"."+t_x+"_"+(t_y+1)+"_"+t_z+"_uuid")!=null && getConfig().getString("locker."+wxyz+"."+t_x+"_"+(t_y+1)+"_"+t_z+"_uuid").indexOf(e.getPlayer().getUniqueId().toString())<=0) ||
                (getConfig().getString("locker."+wxyz+"."+t_x+"_"+t_y+"_"+(t_z-1)+"_uuid")!=null && getConfig().getString("locker."+wxyz+"."+t_x+"_"+t_y+"_"+(t_z-1)+"_uuid").indexOf(e.getPlayer().getUniqueId().toString())<=0) ||
                (getConfig().getString("locker."+wxyz+"."+t_x+"_"+t_y+"_"+(t_z+1)+"_uuid")!=null && getConfig().getString("locker."+wxyz+"."+t_x+"_"+t_y+"_"+(t_z+1)+"_uuid").indexOf(e.getPlayer().getUniqueId().toString())<=0) ||
                (getConfig().getString("locker."+wxyz+"."+t_x+"_"+t_y+"_"+t_z+"_uuid")!=null && getConfig().getString("locker."+wxyz+"."+t_x+"_"+t_y+"_"+t_z+"_uuid").indexOf(e.getPlayer().getUniqueId().toString())<=0)
                ){
                    e.getPlayer().sendMessage(getConfig().getString("lang.locker.other"));
                    e.setCancelled(true);
                }else {
                    // golock writes a fresh entry naming only the placer, which replaces any entry
                    // already stored at that spot.
                    golock(e.getPlayer(), wxyz+"."+t_x+"_"+t_y+"_"+t_z);
                }
            }
        }
    }
    /**
     * Cancels clicks on a locked listed block by anyone outside its list who lacks lockset;
     * unlocked blocks and unlisted types pass through.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e){
        // Clicks in the air carry no block, so they are skipped.
        if (e.getClickedBlock() != null) {
            if (getConfig().getString("locker.list").indexOf("---" + e.getClickedBlock().getType() + "---")>0){
                wxyz=e.getClickedBlock().getLocation().getWorld().getName()+"."+(long) e.getClickedBlock().getLocation().getX()+"_"+(long) e.getClickedBlock().getLocation().getY()+"_"+(long) e.getClickedBlock().getLocation().getZ();
                if (e.getPlayer().hasPermission("lockset") != true && getConfig().getString("locker." + wxyz+"_uuid")!=null && getConfig().getString("locker." + wxyz+"_uuid").indexOf(e.getPlayer().getUniqueId().toString())<0) {
                    e.getPlayer().sendMessage(getConfig().getString("lang.locker.other"));
                    e.setCancelled(true);
                }
            }
        }
    }
    /**
     * Cancels breaking a locked block by anyone not listed and without lockset; otherwise the
     * break goes ahead and the lock entry is removed.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e){
        if (e.getBlock() != null) {
            if (getConfig().getString("locker.list").indexOf("---" + e.getBlock().getType() + "---")>0){
                wxyz=e.getBlock().getLocation().getWorld().getName()+"."+(long) e.getBlock().getLocation().getX()+"_"+(long) e.getBlock().getLocation().getY()+"_"+(long) e.getBlock().getLocation().getZ();
                if (getConfig().getString("locker." + wxyz+"_uuid")!=null && getConfig().getString("locker." + wxyz+"_uuid").indexOf(e.getPlayer().getUniqueId().toString())<=0 && e.getPlayer().hasPermission("lockset") != true) {
                    e.getPlayer().sendMessage(getConfig().getString("lang.locker.other"));
                    e.setCancelled(true);
                }else {
                    // delock runs even when no entry existed, so breaking any listed block sends
                    // the freed message.
                    delock(e.getPlayer(), wxyz);
                }
            }
        }
    }
    /**
     * The UUID is wrapped in -- on both sides, the shape that every contains check and addlock
     * rely on; saveConfig writes the file straight away.
     */
    private void golock(Player p,String wxyz){
        getConfig().set("locker." + wxyz+"_uuid","--"+p.getUniqueId().toString()+"--");
        saveConfig();
        p.sendMessage(getConfig().getString("lang.locker.addok"));
    }
    /**
     * Expects the entry to exist, as lockerf only calls it after finding one. Appending the UUID
     * plus -- keeps the --a--b-- shape, e.g. --A-- becomes --A--B--.
     */
    private void addlock(Player p,String wxyz,Player add){
        if (getConfig().getString("locker." + wxyz+"_uuid").indexOf(add.getUniqueId().toString())<0) {
            getConfig().set("locker." + wxyz + "_uuid", getConfig().getString("locker." + wxyz + "_uuid") + add.getUniqueId().toString() + "--");
            saveConfig();
            p.sendMessage(getConfig().getString("lang.locker.editok"));
        }else{
            p.sendMessage(getConfig().getString("lang.locker.deja"));
        }
    }
    /**
     * Setting the key to null removes it from the configuration, so later lookups see the block as
     * unlocked.
     */
    private void delock(Player p,String wxyz){
        getConfig().set("locker." + wxyz+"_uuid",null);
        saveConfig();
        p.sendMessage(getConfig().getString("lang.locker.delok"));
    }


}
