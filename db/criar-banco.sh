#!/bin/bash
# Cria um banco Firebird para o SINF NF-e (Debian 12, como root, sem systemd).
#
#   bash db/criar-banco.sh /caminho/banco.fdb [dados1.sql dados2.sql ...]
#
# - instala o firebird3.0-server do Debian, se faltar;
# - inicia o servidor (fbguard, usuario firebird), se nao estiver rodando;
# - garante a senha do SYSDBA = masterkey;
# - recria o arquivo do banco (apaga o existente) e carrega db/schema.sql;
# - carrega, em ordem, os .sql extras dados depois do caminho.
# Pode ser rodado de novo quantas vezes quiser.
# A pasta do banco precisa ser gravavel pelo usuario firebird (ex.: /tmp);
# se nao existir, e criada com dono firebird; se for so de root (ex.: mktemp -d),
# o grupo firebird ganha rwx nela. Conexoes abertas no banco antigo sao derrubadas.
# Conexao do programa: jdbc:firebirdsql:localhost/3050:/caminho/banco.fdb
#                      usuario SYSDBA, senha masterkey

set -euo pipefail

SENHA=masterkey
FB_VER=3.0
SEC_DB=/var/lib/firebird/$FB_VER/system/security3.fdb
INIT=/etc/init.d/firebird$FB_VER
AQUI=$(cd "$(dirname "$0")" && pwd)
SCHEMA=$AQUI/schema.sql

msg() { echo "criar-banco: $*"; }
erro() { echo "criar-banco: ERRO: $*" >&2; exit 1; }

[ $# -ge 1 ] || erro "uso: $0 /caminho/banco.fdb [extra.sql ...]"
[ "$(id -u)" = 0 ] || erro "rode como root"
[ -f "$SCHEMA" ] || erro "nao achei $SCHEMA"

BANCO=$1
shift
case "$BANCO" in
  /*) ;;
  *) BANCO=$PWD/$BANCO ;;
esac
for f in "$@"; do
  [ -f "$f" ] || erro "arquivo nao encontrado: $f"
done

# ---------- 1. instalacao ----------
if [ ! -x /usr/sbin/fbguard ] || ! command -v isql-fb >/dev/null 2>&1 || ! command -v fbsvcmgr >/dev/null 2>&1; then
  msg "instalando firebird3.0-server..."
  export DEBIAN_FRONTEND=noninteractive
  echo "firebird$FB_VER-server shared/firebird/sysdba_password/first_install password $SENHA" | debconf-set-selections
  LOG_APT=$(mktemp)
  { apt-get update -qq && apt-get install -y -qq --no-install-recommends firebird$FB_VER-server; } >"$LOG_APT" 2>&1 \
    || { cat "$LOG_APT" >&2; rm -f "$LOG_APT"; erro "falha instalando firebird$FB_VER-server"; }
  rm -f "$LOG_APT"
fi

# ---------- 2. servidor e senha do SYSDBA ----------
servidor_rodando() { pidof /usr/sbin/fbguard >/dev/null 2>&1 || pidof /usr/sbin/firebird >/dev/null 2>&1; }

login_ok() {
  fbsvcmgr localhost:service_mgr -user SYSDBA -password "$SENHA" -info_server_version >/dev/null 2>&1
}

iniciar_servidor() {
  "$INIT" start >/dev/null 2>&1 || true
  for _ in $(seq 1 60); do
    if login_ok; then return 0; fi
    servidor_rodando || break
    sleep 0.5
  done
  return 1
}

if ! servidor_rodando; then
  msg "iniciando o servidor Firebird..."
  iniciar_servidor || true
fi

if ! login_ok; then
  # senha desconhecida (instalacao sem servidor rodando, como em container):
  # grava a senha direto no security3.fdb, com o servidor parado
  msg "definindo a senha do SYSDBA..."
  if servidor_rodando; then
    "$INIT" stop >/dev/null 2>&1 || true
  fi
  mkdir -p /var/run/firebird$FB_VER && chown firebird:firebird /var/run/firebird$FB_VER
  echo "create or alter user SYSDBA password '$SENHA';" \
    | su -s /bin/sh firebird -c "isql-fb -q -b -user SYSDBA $SEC_DB" >/dev/null \
    || erro "nao consegui gravar a senha do SYSDBA em $SEC_DB"
  if [ -f /etc/firebird/$FB_VER/SYSDBA.password ]; then
    sed -i "s/^ *ISC_PASSWORD=.*/ISC_PASSWORD=\"$SENHA\"/" /etc/firebird/$FB_VER/SYSDBA.password
  fi
  iniciar_servidor || erro "o servidor Firebird nao aceitou SYSDBA/$SENHA (veja /var/log/firebird/)"
fi

# ---------- 3. banco ----------
PASTA=$(dirname "$BANCO")
if [ ! -d "$PASTA" ]; then
  mkdir -p "$PASTA"
  chown firebird:firebird "$PASTA"
fi
pode_gravar() { su -s /bin/sh firebird -c "test -w '$PASTA' && test -x '$PASTA'"; }
if ! pode_gravar && su -s /bin/sh firebird -c "test -x '$(dirname "$PASTA")'"; then
  # ex.: pasta temporaria 0700 de root: da ao grupo firebird acesso a ela
  chgrp firebird "$PASTA" && chmod g+rwx "$PASTA"
fi
pode_gravar \
  || erro "a pasta $PASTA precisa ser gravavel pelo usuario firebird (ex.: chown firebird $PASTA, ou use /tmp)"

if [ -e "$BANCO" ]; then
  # derruba conexoes ainda abertas no banco antigo (ex.: pool de um programa
  # que segue rodando); sem isso o servidor recusa criar outro no mesmo caminho
  gfix -user SYSDBA -password "$SENHA" -shut full -force 0 "localhost:$BANCO" >/dev/null 2>&1 || true
  rm -f "$BANCO"
fi

ISQL=(isql-fb -q -b -ch UTF8 -user SYSDBA -password "$SENHA")

echo "CREATE DATABASE 'localhost:$BANCO' PAGE_SIZE 16384 DEFAULT CHARACTER SET UTF8;" \
  | "${ISQL[@]}" >/dev/null || erro "falha criando $BANCO"

"${ISQL[@]}" -i "$SCHEMA" "localhost:$BANCO" >/dev/null || erro "falha carregando $SCHEMA"

for f in "$@"; do
  "${ISQL[@]}" -i "$f" "localhost:$BANCO" >/dev/null || erro "falha carregando $f"
  msg "carregado $f"
done

msg "banco pronto: $BANCO"
msg "jdbc:firebirdsql:localhost/3050:$BANCO  (SYSDBA / $SENHA)"
